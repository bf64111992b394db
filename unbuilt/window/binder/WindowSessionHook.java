/*
 * Routes the process's window session through a dynamic proxy. bindWindowSession keeps the session
 * from WindowManagerGlobal in mOriginal, wraps its binder in a BinderWrapper, and builds an
 * IWindowSession proxy that sends every call to invokeSessionMethod.
 */
package window.binder;

import android.content.Context;
import android.view.IWindowSession;
import android.view.WindowManagerGlobal;

import app.version.DebugLogs;

import binders.BinderWrapper;

import hooks.BinderHook;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class WindowSessionHook extends BinderHook<IWindowSession> {

    public WindowSessionHook() {
        // Sets the "window" service name and leaves mReplaceService false for the BinderHook base.
        this.mServiceName = "window";
        this.mReplaceService = false;
    }

    @Override
    public void bindWindowSession(Context context) {
        IWindowSession windowSession = WindowManagerGlobal.getWindowSession();
        mOriginal = windowSession;
        mBinder = new BinderWrapper(windowSession.asBinder());
        // The handler ignores its proxy argument. For methods with no parameters, args is null,
        // which Method.invoke accepts.
        mProxy = (IWindowSession) Proxy.newProxyInstance(
                Thread.currentThread().getContextClassLoader(),
                new Class[]{ IWindowSession.class },
                (proxy, method, args) -> invokeSessionMethod(method, args)
        );
    }

    @Override
    public void attachSession(Context context, Object session) {
        IWindowSession windowSession = (IWindowSession) session;
        throw null;
    }

    @Override
    public void restoreOriginalBinder(Context context) {
        DebugLogs.debug(TAG, "Reset Binder To Origin.");
        attachSession(context, mOriginal);
        throw null;
    }

    // Forwards a proxied call to the session behind the wrapped binder.
    private Object invokeSessionMethod(Method method,
            Object[] args) throws IllegalAccessException, InvocationTargetException {
        // A new interface is built over mBinder on every call; mOriginal is not reused.
        return method.invoke(IWindowSession.Stub.asInterface(mBinder), args);
    }
}
