/*
 * Holds the LiveData every base screen observes: a progress state plus one-off actions for error
 * dialogs, the no-internet notice, closing the screen and hiding the keyboard. The action fields
 * are ActionLiveData, so each value set is delivered once, while progress is plain MutableLiveData
 * whose last value reaches new observers. Subclasses set the public fields; screens read them
 * through the LiveData getters, as observeBaseActions does. Koin supplies the tracking client and
 * the context for the connectivity check at construction.
 */
package com.renvirix.presentation.base.viewmodel;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.renvirix.common.extension.ContextExtensionsKt;
import com.renvirix.tracking.TrackingClient;

import org.koin.java.KoinJavaComponent;

/**
 * Base of the view models: progress, error dialogs, the no-internet notice and the other one-off
 * actions that the base screens show. Written in Java so that subclasses may use both the fields
 * and their getters.
 */
public abstract class BaseViewModel extends ViewModel {

    public final MutableLiveData<Boolean> showProgressLiveData = new MutableLiveData<>();
    /**
     * Declared as MutableLiveData but built as ActionLiveData, so each error set here is delivered
     * to an observer once.
     */
    public final MutableLiveData<DialogInfo> showErrorActionLiveData = new ActionLiveData<>();
    public final MutableLiveData<Object> showNoInternetConnectionActionLiveData = new ActionLiveData<>();
    public final MutableLiveData<Boolean> popActionLiveData = new ActionLiveData<>();
    public final MutableLiveData<Object> hideKeyboardActionLiveData = new ActionLiveData<>();

    private final TrackingClient trackingClient = KoinJavaComponent.get(TrackingClient.class);
    /**
     * Resolved from Koin when the object is built, so a Context binding must exist before any
     * subclass is created. In this class it is used only by isInternetAvailable.
     */
    private final Context context = KoinJavaComponent.get(Context.class);

    public MutableLiveData<Boolean> getShowProgressLiveData() {
        return showProgressLiveData;
    }

    public MutableLiveData<DialogInfo> getShowErrorActionLiveData() {
        return showErrorActionLiveData;
    }

    /**
     * Returns the same instance as getShowProgressLiveData, typed read-only for observers.
     */
    public LiveData<Boolean> getShowProgress() {
        return showProgressLiveData;
    }

    public LiveData<DialogInfo> getShowErrorAction() {
        return showErrorActionLiveData;
    }

    public LiveData<Object> getShowNoInternetConnectionAction() {
        return showNoInternetConnectionActionLiveData;
    }

    public LiveData<Boolean> getPopAction() {
        return popActionLiveData;
    }

    public TrackingClient getTrackingClient() {
        return trackingClient;
    }

    public boolean isInternetAvailable() {
        return ContextExtensionsKt.getConnectivityStatus(context);
    }

    /**
     * Empty by default. onLoad() forwards here with withSync false, so a subclass that overrides
     * this overload handles both calls.
     */
    public void onLoad(boolean withSync) {
    }

    public void onLoad() {
        onLoad(false);
    }
}
