/*
 * Checks how GamebaseErrors and GamebaseError sort codes into retryable, blocking, success and
 * failure. It also checks what an error built with a cause carries: domain, code, composed
 * message, string extras, and the nested JSON that ThrowableJson builds from the cause chain.
 */
package basetest

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.exceptions.GamebaseErrors
import com.pridalio.android.gamebase.exceptions.isFailure
import com.pridalio.android.gamebase.support.ThrowableJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GamebaseErrorsTest {
    private fun error(code: Int) = GamebaseError.newError("test", code)

    @Test
    fun codesSortIntoRetryableBlockingAndFailure() {
        // 3001 and 4002 are retryable but 3002 is not, so the rule goes per code, not per
        // thousand.
        assertTrue(GamebaseErrors.isRetryableError(error(3001)))
        assertTrue(GamebaseErrors.isRetryableError(error(4002)))
        assertFalse(GamebaseErrors.isRetryableError(error(3002)))
        assertFalse(GamebaseErrors.isRetryableError(null))
        for (code in listOf(6048, 3009, 4201, 5101)) assertTrue(GamebaseErrors.isBlockingError(error(code)))
        assertFalse(GamebaseErrors.isBlockingError(error(3001)))
        assertFalse(GamebaseErrors.isBlockingError(null))

        // Null counts as success, so isFailure of null is false. Nonzero codes as small as 1 and 2
        // count as failures.
        assertTrue(GamebaseErrors.isSuccess(null))
        assertTrue(GamebaseErrors.isSuccess(error(0)))
        assertTrue(GamebaseErrors.isFailure(error(3001)))
        assertFalse(GamebaseErrors.isFailure(null))
        val none: GamebaseException? = null
        // The isFailure extension accepts a null receiver.
        assertFalse(none.isFailure())
        assertTrue(error(1).isFailure())
        assertFalse(GamebaseError.isSuccess(error(2)))
    }

    @Test
    fun errorCarriesDomainCodeMessageCauseAndExtras() {
        val cause = GamebaseError.newError("inner", 110, IllegalStateException("socket"))
        val e = GamebaseError.newErrorWithAppendMessage("outer", 3, "activity is null", cause)
        e.putExtra("trackingTime", "42")

        assertEquals(3, e.code)
        assertEquals("outer", e.domain)
        // The appended text follows the standard message for the code after one space.
        assertEquals(GamebaseError.newErrorMessage(3) + " activity is null", e.message)
        assertEquals("42", e.getExtraString("trackingTime"))

        val json = ThrowableJson.toJson(e)
        assertEquals(3, json.getInt("code"))
        assertEquals("42", json.getJSONObject("extras").getString("trackingTime"))
        // The cause is nested under error, and its own IllegalStateException cause under error
        // again, with its message.
        val inner = json.getJSONObject("error")
        assertEquals(110, inner.getInt("code"))
        assertEquals("inner", inner.getString("domain"))
        assertEquals("socket", inner.getJSONObject("error").getString("message"))
    }
}
