/*
 * Server side of a Binder interface. It registers itself as the local implementation for its
 * descriptor, checks the interface token on incoming calls, and hands each call to the subclass's
 * dispatchTransaction.
 */
package app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AidlStub extends Binder implements IInterface {
   protected AidlStub(String descriptor) {
      this.attachInterface(this, descriptor);
   }

   @Override
   public final IBinder asBinder() {
      return this;
   }

   @Override
   public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Codes above LAST_CALL_TRANSACTION go to Binder first for system transactions; only unhandled
      // ones reach dispatch.
      if (code > IBinder.LAST_CALL_TRANSACTION) {
         if (super.onTransact(code, data, reply, flags)) {
            return true;
         }
      } else {
         // enforceInterface throws SecurityException if the token the caller wrote does not match
         // this descriptor; on the proxy side, newParcel writes that token.
         data.enforceInterface(this.getInterfaceDescriptor());
      }

      return this.dispatchTransaction(code, data, reply, flags);
   }

   protected abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags);
}
