package com.pridalio.android.gamebase.websocket2;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.socket.SocketConnection;

/**
 * API 요청에 대한 응답 및 에러를 처리하기 위한 콜백
 */
public interface ResponseCallback {

    /**
     * API에 대한 요청에 대한 응답을 수신하였거나, 에러 발생 시 호출됨.
     *
     * @param socket SocketConnection을 구현한 클래스의 인스턴스
     * @param response 성공 시 응답 정보
     * @param e 실패 시 error 정보
     */
    void onResponse(@NonNull SocketConnection socket, GamebaseResponse response, GamebaseException e);
}
