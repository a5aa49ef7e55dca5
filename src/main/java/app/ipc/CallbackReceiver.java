package app.ipc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.os.IResultReceiver;

/**
 * Parcelable receiver that delivers results sent through its binder to
 * {@link #onReceiveResult(int, Bundle)}, posting them to the handler when one is set.
 */
public class CallbackReceiver implements Parcelable {
    /**
     * Set only by constructors. The parcel constructor leaves local false and handler null.
     */
    final boolean local;
    final Handler handler;

    IResultReceiver receiver;

    class ReceiverStub extends IResultReceiver.Stub {
        ReceiverStub() {
        }

        @Override
        public void send(int resultCode, Bundle resultData) {
            // With no handler, the result is delivered on the calling thread, which is a binder
            // thread for remote calls.
            if (handler != null) {
                handler.post(new ReceiveRunnable(resultCode, resultData));
                return;
            }
            onReceiveResult(resultCode, resultData);
        }
    }

    /**
     * Carries one result over to the handler's thread.
     */
    class ReceiveRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ReceiveRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        public void run() {
            onReceiveResult(resultCode, resultData);
        }
    }

    /**
     * The default ignores results. Subclasses override this to receive them.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Synchronized so concurrent writes create only one stub, and every parcel carries the
        // same binder.
        synchronized (this) {
            if (receiver == null) {
                receiver = new ReceiverStub();
            }
            dest.writeStrongBinder(receiver.asBinder());
        }
    }

    /**
     * A receiver of this process. Its results, sent to it or through the binder of a copy read
     * from a Parcel, arrive at onReceiveResult, posted to the handler when one is given.
     */
    public CallbackReceiver(Handler handler) {
        local = true;
        this.handler = handler;
    }

    /**
     * Delivers a result: the receiver itself hands it on at once, a copy read from a Parcel sends
     * it across the binder to the receiver it came from.
     */
    public void send(int resultCode, Bundle resultData) {
        if (local) {
            if (handler != null) {
                handler.post(new ReceiveRunnable(resultCode, resultData));
            } else {
                onReceiveResult(resultCode, resultData);
            }
            return;
        }
        if (receiver != null) {
            try {
                receiver.send(resultCode, resultData);
            } catch (RemoteException e) {
                // The receiving process is gone
            }
        }
    }

    CallbackReceiver(Parcel in) {
        local = false;
        handler = null;
        // This copy holds a proxy, not a stub. If it is parcelled again, that proxy's binder is
        // written, so results still reach the original receiver.
        receiver = IResultReceiver.Stub.asInterface(in.readStrongBinder());
    }

    public static final Creator<CallbackReceiver> CREATOR = new Creator<CallbackReceiver>() {
        public CallbackReceiver createFromParcel(Parcel in) {
            return new CallbackReceiver(in);
        }

        public CallbackReceiver[] newArray(int size) {
            return new CallbackReceiver[size];
        }
    };
}
