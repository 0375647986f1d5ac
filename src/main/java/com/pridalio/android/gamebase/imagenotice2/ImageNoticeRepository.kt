/*
 * Keeps, for each image notice type, a map from notice id to its next popup time, all stored as
 * one JSON string under a single preferences key. Every read parses that whole string again, so
 * nothing is cached between calls. saveNextPopupTimeMap reads the full map, swaps in one type's
 * entry and writes it all back. replaceNextPopupTimeMap writes a map holding only the given type.
 * The disabled state is read from whether a second key exists, not from its value.
 */
package com.pridalio.android.gamebase.imagenotice2

import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeType
import com.pridalio.android.gamebase.imagenotice.repository.NextPopupTimeInfoMap

/**
 * 이미지 공지 관련 설정 항목들의 데이터를 다루기 위한 클래스.
 */
internal class ImageNoticeRepository {
    internal companion object {
        /** 로그용 태그 */
        private const val TAG = "ImageNoticeRepository"
    }

    /**
     * Returns a map of type name to (id → time). An empty stored string, or any exception while
     * reading or parsing, gives an empty map, so missing data and corrupt data look the same to
     * callers.
     */
    private fun loadNextTimeIdMap(): Map<String, Map<Long, Long>> {
        return try {
            val jsonString = PreferencesUtil.getString(
                "gamebase.imagenotice.next.show.time.id.list", ""
            ).orEmpty()

            if (jsonString.isEmpty()) {
                emptyMap()
            } else {
                ValueObject.fromJson(jsonString, NextPopupTimeInfoMap::class.java).nextTimeIdMap
            }
        } catch (e: Exception) {
            // Nothing to do
            emptyMap()
        }
    }

    fun getNextPopupTime(type: ImageNoticeType, id: Long, defaultTime: Long): Long {
        // Example: if the stored map for this type is {7→1000}, id 7 returns 1000 and id 8 returns
        // defaultTime.
        return getNextPopupTimeMap(type)[id] ?: defaultTime
    }

    fun getNextPopupTimeMap(type: ImageNoticeType): Map<Long, Long> {
        return loadNextTimeIdMap()[type.name] ?: emptyMap()
    }

    fun saveNextPopupTimeMap(type: ImageNoticeType, nextPopupTimeMap: Map<Long, Long>) {
        // The map is read fresh just before writing so that other types' entries are kept.
        val fullMap = loadNextTimeIdMap().toMutableMap()
        Logger.v(TAG, "fullMap : $fullMap")

        // The whole entry for this type is replaced, not merged id by id, so ids left out of
        // nextPopupTimeMap are dropped.
        fullMap[type.name] = nextPopupTimeMap
        Logger.v(TAG, "updated fullMap : $fullMap")

        val nextPopupTimeInfoMap = NextPopupTimeInfoMap(fullMap)
        Logger.v(TAG, "putNextPopupTimeMap() : $nextPopupTimeInfoMap")
        PreferencesUtil.putString("gamebase.imagenotice.next.show.time.id.list", nextPopupTimeInfoMap.toString())
    }

    fun replaceNextPopupTimeMap(type: ImageNoticeType, nextPopupTimeMap: Map<Long, Long>) {
        // Unlike saveNextPopupTimeMap, this drops the stored entries of every other type.
        val fullMap = mapOf(
            type.name to nextPopupTimeMap
        )

        val nextPopupTimeInfoMap = NextPopupTimeInfoMap(fullMap)
        Logger.v(TAG, "removeOtherTypesAndPutNextPopupTimeMap() : $nextPopupTimeInfoMap")
        PreferencesUtil.putString("gamebase.imagenotice.next.show.time.id.list", nextPopupTimeInfoMap.toString())
    }

    /**
     * True whenever the key exists, whatever its value. resetImageNoticeDisabled removes the key,
     * which makes this false.
     */
    val isImageNoticeDisabled: Boolean
        get() = PreferencesUtil.contains("gamebase.imagenotice.disable.id.list")

    fun resetImageNoticeDisabled() {
        PreferencesUtil.remove("gamebase.imagenotice.disable.id.list")
    }
}
