/*
 * Client side of a Binder interface. newParcel starts a request stamped with the interface
 * descriptor, the subclass writes its arguments, and transact or transactOneway sends it through
 * the remote IBinder. Both send methods take ownership of the data parcel and recycle it, so
 * callers must not touch it afterwards.
 */
package app.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AidlProxy implements IInterface {
   private final IBinder mRemote;
   private final String mDescriptor;

   protected AidlProxy(IBinder remote, String descriptor) {
      this.mRemote = remote;
      this.mDescriptor = descriptor;
   }

   /**
    * Flag 0 makes the call block until the remote side answers. readException rethrows any
    * exception it wrote, and the reply is then recycled unread, so this fits only calls with no
    * return value.
    */
   protected final void transact(int code, Parcel data) throws RemoteException {
      Parcel reply = Parcel.obtain();

      try {
         this.mRemote.transact(code, data, reply, 0);
         reply.readException();
      } finally {
         data.recycle();
         reply.recycle();
      }

   }

   // Sends the given transaction code as a one-way call.
   protected final void transactOneway(int code, Parcel data) {
      try {
         try {
            // A one-way call has no reply parcel.
            this.mRemote.transact(code, data, null, IBinder.FLAG_ONEWAY);
         } finally {
            data.recycle();
         }
      } catch (Throwable thrown) {
         // sneakyThrow lets a RemoteException from transact escape, even though this method
         // declares none.
         throw sneakyThrow(thrown);
      }

   }

   protected final Parcel newParcel() {
      Parcel parcel = Parcel.obtain();
      parcel.writeInterfaceToken(this.mDescriptor);
      return parcel;
   }

   @Override
   public final IBinder asBinder() {
      return this.mRemote;
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
