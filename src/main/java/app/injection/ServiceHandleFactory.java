package app.injection;

import android.content.Context;
import app.factory.InstanceFactory;
import app.provider.InstanceProvider;

/**
 * Builds a ServiceHandle on each get call from a context and a connection provider.
 */
public final class ServiceHandleFactory implements InstanceFactory {
   private final InstanceProvider contextProvider;
   private final InstanceProvider connectionProvider;

   public ServiceHandleFactory(InstanceProvider contextProvider, InstanceProvider connectionProvider) {
      this.contextProvider = contextProvider;
      this.connectionProvider = connectionProvider;
   }

   public static ServiceHandleFactory create(InstanceProvider contextProvider, InstanceProvider connectionProvider) {
      return new ServiceHandleFactory(contextProvider, connectionProvider);
   }

   /**
    * The connection arrives untyped and is cast here, so a provider yielding anything but a
    * ServiceConnection fails with ClassCastException.
    */
   public static ServiceHandle newInstance(Context context, Object connection) {
      return new ServiceHandle(context, (ServiceConnection)connection);
   }

   @Override
   public ServiceHandle get() {
      return newInstance((Context)this.contextProvider.get(), this.connectionProvider.get());
   }
}
