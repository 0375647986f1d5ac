/*
 * Registers the Unity-callable actions at startup. Six core actions are added to
 * UnityActionRegistry directly, and only the initialize action receives the activity. Optional
 * modules are then loaded by class name through reflection, which calls a static "initialize"
 * method on each one. A module missing from the build only logs a warning, and the core actions
 * stay registered.
 */
package com.cynovio.android.unity.core;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.cynovio.android.unity.core.actions.GetUserIdCoreAction;
import com.cynovio.android.unity.core.actions.InitializeCoreAction;
import com.cynovio.android.unity.core.actions.IsDebugModeCoreAction;
import com.cynovio.android.unity.core.actions.SetDebugModeCoreAction;
import com.cynovio.android.unity.core.actions.SetOptionalPoliciesCoreAction;
import com.cynovio.android.unity.core.actions.SetUserIdCoreAction;

import util.ReflectionUtils;

class CoreActionRegistrar {
    private static final String TAG = "a";

    static void registerActions(@NonNull Activity activity) {
        //Core
        UnityActionRegistry.registerAction(new InitializeCoreAction(activity));
        UnityActionRegistry.registerAction(new GetUserIdCoreAction());
        UnityActionRegistry.registerAction(new SetUserIdCoreAction());
        UnityActionRegistry.registerAction(new IsDebugModeCoreAction());
        UnityActionRegistry.registerAction(new SetDebugModeCoreAction());
        UnityActionRegistry.registerAction(new SetOptionalPoliciesCoreAction());

        //Logger
        loadModule("com.cynovio.android.unity.logger.CynoVioUnityLogger");

        //IAP
        loadModule("com.cynovio.android.unity.iap.CynoVioUnityIap");
    }

    /**
     * Any exception, such as a missing class or method, is caught. Only the exception's class name
     * is logged, so the caller goes on to the next module.
     */
    private static void loadModule(String moduleClassName) {
        try {
            ReflectionUtils.invokeStaticMethod(moduleClassName, "initialize");
        } catch (Exception e) {
            UnityLog.w(TAG, String.format("Fail to load %s class. If you want to use a module that includes this class, check your dependencies. (caused by %s)",
                    moduleClassName,
                    e.getClass().getName()));
        }
    }
}
