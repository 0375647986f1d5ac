/*
 * Hands eight logger action objects to the shared UnityActionRegistry in one static call, so the
 * registry can dispatch them later. The class holds no state and is never instantiated.
 */
package com.cynovio.android.unity.logger;

import loggeraction.InitializeLoggerAction;
import loggeraction.LogAction;
import loggeraction.SetUserFieldAction;
import loggeraction.ReportAction;
import loggeraction.SetLoggerListenerAction;
import loggeraction.SetCrashUserFieldsAction;
import loggeraction.IsInitializedAction;
import loggeraction.RemoveUserFieldAction;

import com.cynovio.android.unity.core.UnityActionRegistry;

/**
 * Unity Logger Plugin Action Registry
 */
public class CynoVioUnityLogger {
    /**
     * construct 을 방어하기 위한 private 생성자
     */
    private CynoVioUnityLogger() {
    }

    /**
     * logger 모듈의 action 을 등록하기 위한 초기화 메서드
     */
    public static void initialize() {
        // Each call to initialize builds fresh action instances, so calling it twice registers a
        // second set; how repeats are handled is up to UnityActionRegistry.
        UnityActionRegistry.registerAction(new InitializeLoggerAction());
        UnityActionRegistry.registerAction(new LogAction());
        UnityActionRegistry.registerAction(new SetUserFieldAction());
        UnityActionRegistry.registerAction(new ReportAction());
        UnityActionRegistry.registerAction(new SetLoggerListenerAction());
        UnityActionRegistry.registerAction(new SetCrashUserFieldsAction());
        UnityActionRegistry.registerAction(new IsInitializedAction());
        // A new logger action becomes reachable only once it gets its own registerAction line
        // here.
        UnityActionRegistry.registerAction(new RemoveUserFieldAction());
    }

}
