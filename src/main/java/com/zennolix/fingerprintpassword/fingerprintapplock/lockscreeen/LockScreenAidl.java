/*
 * A Binder interface with two calls, show and hide, which take no arguments and return nothing.
 * asInterface returns the object itself when the binder lives in the same process. Otherwise it
 * wraps the binder in a proxy that writes each call into a Parcel and sends it with a transaction
 * code. On the receiving side, onTransact checks the interface token and sends each code to the
 * matching method. Both sides must agree on DESCRIPTOR and on the transaction numbers.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.lockscreeen;

import android.os.IBinder;

/**
 * AIDL
 */
public interface LockScreenAidl extends android.os.IInterface {
    void show() throws android.os.RemoteException;
    void hide() throws android.os.RemoteException;

    abstract class LockScreenAidlStub extends android.os.Binder implements LockScreenAidl {
        /**
         * The proxy writes this string as the interface token, and the stub checks it with
         * enforceInterface. If it differs between the two sides, calls fail with a
         * SecurityException.
         */
        private static final String DESCRIPTOR = "com.zennolix.fingerprintpassword.fingerprintapplock.lockscreeen.LockScreenAidl";

        public LockScreenAidlStub() {
            // This registers the object under DESCRIPTOR, so queryLocalInterface finds it and
            // callers in the same process skip the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static LockScreenAidl asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check guards against a local object that was registered under the
            // same descriptor but does not implement this interface.
            if (((iin != null) && (iin instanceof LockScreenAidl))) {
                return ((LockScreenAidl) iin);
            }
            return new LockScreenAidlProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // The system query for the interface name: the stub answers with the descriptor
                // and runs no method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_show: {
                    data.enforceInterface(DESCRIPTOR);
                    this.show();
                    // This tells the proxy's readException that the call finished normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_hide: {
                    data.enforceInterface(DESCRIPTOR);
                    this.hide();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class LockScreenAidlProxy implements LockScreenAidl {
            private android.os.IBinder remote;

            LockScreenAidlProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public void show() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Flags 0 make the call synchronous: it blocks until the stub returns.
                    // readException then throws any exception the other side reported.
                    remote.transact(LockScreenAidlStub.TRANSACTION_show, data, reply, 0);
                    reply.readException();
                } finally {
                    // The Parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void hide() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    remote.transact(LockScreenAidlStub.TRANSACTION_hide, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Numbering starts at FIRST_CALL_TRANSACTION, with show first and hide second. The proxy
         * and the stub must use the same order.
         */
        static final int TRANSACTION_show = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_hide = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }
}
