// Stands in for the AIDL interface aidl.IWebFill, whose .aidl file is not in the project: plain
// Java in the shape the AIDL tool generates (Stub over Binder, Proxy for the other process),
// written from its users: WebFillService (main process) implements Stub, the browser (':browse')
// binds to it and asks for the saved accounts of a domain.
package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.denglu1.app.aidl.WebFillInfo;

import java.util.List;

public interface IWebFill extends IInterface {

    List<WebFillInfo> getWebFillInfo(String domain) throws RemoteException;

    abstract class Stub extends Binder implements IWebFill {
        private static final String DESCRIPTOR = "aidl.IWebFill";
        static final int TRANSACTION_getWebFillInfo = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWebFill asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWebFill) {
                return (IWebFill) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_getWebFillInfo) {
                data.enforceInterface(DESCRIPTOR);
                List<WebFillInfo> result = getWebFillInfo(data.readString());
                reply.writeNoException();
                reply.writeTypedList(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IWebFill {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public List<WebFillInfo> getWebFillInfo(String domain) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(domain);
                    remote.transact(TRANSACTION_getWebFillInfo, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(WebFillInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
