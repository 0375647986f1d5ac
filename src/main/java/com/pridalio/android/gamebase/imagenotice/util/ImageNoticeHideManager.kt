package com.pridalio.android.gamebase.imagenotice.util

import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeType
import com.pridalio.android.gamebase.imagenotice2.ImageNoticeRepository
import com.pridalio.android.gamebase.support2.NextPopupTimeInfo
import com.pridalio.android.gamebase.support2.toLongList

import org.json.JSONArray

// 이미지 공지사항 데이터를 노출 조건과 타입별로 선별하는 함수 모음.

private const val PREFERENCE_KEY = "gamebase.imagenotice.disable.id.list"
private const val TAG = "ImageNoticeHideManager"
/**
 * 24 hours in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
 */
private const val DURATION_POPUP = 1000 * 60 * 60 * 24L

internal fun currentTimeMs(): Long = System.currentTimeMillis()

// HideIdInfo의 기본 hideTimeMs 값으로 사용되는 현재 시간.
internal fun defaultHideTimeMs(): Long = System.currentTimeMillis()

/**
 * 서버로부터 받은 정보를 기준으로 표시할 이미지 페이지 목록을 거릅니다.
 *
 * @param [pageListFromServer] 서버에서 내려온 공지사항 페이지 리스트 데이터
 * @return [pageListFromServer] 서버에서 내려온 페이지 리스트 중 현재 표시되어야 할 [PageInfo] 정보
 */
internal fun filterPageListToShow(
        type: ImageNoticeType,
        pageListFromServer: List<ImageNoticeInfo.PageInfo>,
        repository: ImageNoticeRepository = ImageNoticeRepository()
): List<ImageNoticeInfo.PageInfo> {
    Logger.v(TAG, "filterPageListToShow() pageListFromServer: $pageListFromServer")
    // Keeps the server's page order; a page with no saved next time is always kept.
    val filteredPageList = mutableListOf<ImageNoticeInfo.PageInfo>()
    pageListFromServer.forEach { page ->
        if (shouldShowId(type, page.imageNoticeId, repository)) {
            filteredPageList.add(page)
        }
    }
    return filteredPageList
}

/**
 * 새로운 팝업 설정값을 추가합니다.
 *
 * @param [nextPopupTimeInfo] 새롭게 추가할 다음 팝업 시간 정보(아이디 및 다음 노출 시간)
 */
internal fun addNextPopupTime(
        type: ImageNoticeType,
        nextPopupTimeInfo: NextPopupTimeInfo,
        repository: ImageNoticeRepository = ImageNoticeRepository()
): Map<Long, Long> {
    val cachedMap = repository.getNextPopupTimeMap(type)
    Logger.v(TAG, "cachedMap($cachedMap)")

    // An existing id is overwritten; a null nextTimeMs leaves the map unchanged, but it is still
    // saved and returned.
    val addedMap = cachedMap.toMutableMap()
    nextPopupTimeInfo.nextTimeMs?.let {
        addedMap[nextPopupTimeInfo.id] = it
    }

    Logger.v(TAG, "addNextPopupTime($nextPopupTimeInfo)")
    repository.saveNextPopupTimeMap(type, addedMap)
    return addedMap
}

/**
 * 이전 형식으로 저장된 노출 제어 정보가 있으면 새로운 형식(POPUP 타입)으로 migration하는 함수.
 */
internal fun migrateToNewFormatIfOldKeyExist(repository: ImageNoticeRepository = ImageNoticeRepository()) {
    Logger.v(TAG, "migrateToNewFormatIfOldKeyExist()")
    // The old flag is reset only after the new map is saved, so an interruption in between repeats
    // the migration.
    val isOldFormat = repository.isImageNoticeDisabled

    if (!isOldFormat) {
        Logger.v(TAG, "Not exist. return")
        return
    }

    // Every old-format entry is assigned to the POPUP type.
    val newFormatMap = convertToNextTimeMap(loadHideIdList())
    Logger.v(TAG, "migrateToNewFormatIfOldKeyExist() : $newFormatMap")

    repository.saveNextPopupTimeMap(ImageNoticeType.POPUP, newFormatMap)
    repository.resetImageNoticeDisabled()
}

/**
 * 구버전 이미지 공지 팝업 설정 데이터 종류를 새로운 팝업 설정 데이터 종류로 변환한다.
 */
internal fun convertToNextTimeMap(
        oldList: List<HideIdInfo>
): Map<Long, Long> {
    // For a duplicate id, the last entry wins. Example: hideTimeMs 1,000 becomes next time
    // 86,401,000.
    return oldList.associate { oldHideData ->
        val nextTimeMs = oldHideData.hideTimeMs + DURATION_POPUP
        Logger.v(TAG, "${oldHideData.id} : ${oldHideData.hideTimeMs} => ${oldHideData.id} : $nextTimeMs")
        oldHideData.id to nextTimeMs
    }
}

/**
 * 노출 제어 아이디 정보에 따라 현재 이미지 공지를 표시할 시간인지 판단합니다.
 *
 * @return 저장된 다음 노출 시간이 없거나 이미 경과되었다면 true 반환(팝업 노출 필요). 아니면 false 반환.
 */
internal fun shouldShowId(
        type: ImageNoticeType,
        id: Long,
        repository: ImageNoticeRepository = ImageNoticeRepository()
): Boolean {
    Logger.v(TAG, "shouldShowCurrentId($id)")
    // 인수로 전달된 id에 대한, 다음 노출시간을 불러옵니다.
    val nextPopupTimeMs = repository.getNextPopupTime(type, id, -1L)
    // -1 marks a missing entry, so a stored value of -1 also reads as missing and the page is
    // shown.
    if (nextPopupTimeMs != -1L) {
        val currentTimeMs = currentTimeMs()
        // Equal times count as elapsed, which matches the strict < used when pruning in
        // updateLocalNextTimeData.
        val shouldShow = currentTimeMs >= nextPopupTimeMs
        Logger.v(TAG, "ID($id) : CurrentTime($currentTimeMs) ${if (shouldShow) ">=" else "<"} HideTime($nextPopupTimeMs)")
        Logger.v(TAG, "ID($id, $nextPopupTimeMs) : ${if (shouldShow) "SHOW" else "HIDE"}")
        return shouldShow
    }
    return true
}

/**
 * 서버에서 내려온 페이지 아이디 목록에 있고 다음 노출 시간이 지나지 않은 정보만 남겨 저장합니다.
 *
 * @return 새로 저장된 다음 노출 시간 Map.
 */
internal fun updateLocalNextTimeData(
        type: ImageNoticeType,
        pageIdListFromServer: List<Long>,
        repository: ImageNoticeRepository = ImageNoticeRepository()
): Map<Long, Long> {
    Logger.v(TAG, "updateLocalNextTimeData() pageIdListFromServer: $pageIdListFromServer")
    val savedNextTime = repository.getNextPopupTimeMap(type)
    Logger.v(TAG, "updateLocalNextTimeData() savedNextTime: $savedNextTime")
    // 지울 값이 있으면 지웁니다.
    val filteredMap = mutableMapOf<Long, Long>()
    savedNextTime.forEach { entry ->
        // PageInfo에 있으면서 시간이 경과되지 않은 노출 제어 아이디 정보만을 로컬에 저장합니다.
        val pageIdExist = pageIdListFromServer.contains(entry.key)
        // An entry is dropped if the server no longer lists its id or its time has been reached.
        if (pageIdExist && currentTimeMs() < entry.value) {
            filteredMap[entry.key] = entry.value
        }
    }
    repository.replaceNextPopupTimeMap(type, filteredMap)
    return filteredMap
}

/**
 * 이전 형식의 노출 정보 저장 키값으로 노출 요청 정보가 있는지 파악하여 반환합니다.
 */
private fun loadHideIdList(): List<HideIdInfo> {
    val prefString = try {
        PreferencesUtil.instance.getString(PREFERENCE_KEY, "")
    } catch (exception: Exception) {
        // An unreadable preference means nothing to migrate.
        return mutableListOf()
    }

    try {
        // Tries the object form first. A null value, a missing hideIdList or a parse failure falls
        // through to the plain-array form.
        val hideIdInfoList = ValueObject.fromJson(prefString!!, HideIdInfoList::class.java)
        return hideIdInfoList.hideIdList!!.map { innerHideIdInfo ->
            HideIdInfo(
                    innerHideIdInfo.id,
                    innerHideIdInfo.hideTimeMs ?: defaultHideTimeMs(),
                    innerHideIdInfo.hideType ?: "HIDE_24_HOURS"
            )
        }
    } catch (exception: Exception) {
    }

    try {
        // Bare JSON array of ids; each id gets the current time and HIDE_24_HOURS.
        val jsonArray = JSONArray(prefString)
        return jsonArray.toLongList().map { id -> HideIdInfo(id) }
    } catch (exception: Exception) {
    }

    // Neither form parsed, so migration saves an empty map.
    return mutableListOf()
}
