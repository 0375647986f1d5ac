package com.pridalio.android.gamebase.websocket2;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.socket.SocketConnection;

/**
 * Reports outcomes of falling back to other urls. onConnected fires only after a fallback, and
 * onError's urlIndex is the index after the last url tried.
 */
public interface ConnectionListener {

    /**
     * 연결 성공
     *
     * @param socket SocketConnection을 구현한 클래스의 인스턴스
     */
    void onConnected(SocketConnection socket);

    /**
     * 연결 실패
     *
     * @param exception 에러 정보
     * @param urlIndex 연결 실패한 url의 index
     */
    void onError(@NonNull GamebaseException exception, int urlIndex);
}
