/*
 * Supplies ServiceHandle instances for dependency injection: get() takes a Context and a
 * connection from the two providers and builds a new handle on each call.
 */
package app.injection;

import android.content.Context;
import javax.inject.Provider;

public final class ServiceHandleFactory implements Provider {
   private final Provider contextProvider;
   private final Provider connectionProvider;

   public ServiceHandleFactory(Provider contextProvider, Provider connectionProvider) {
      this.contextProvider = contextProvider;
      this.connectionProvider = connectionProvider;
   }

   public static ServiceHandleFactory create(Provider contextProvider, Provider connectionProvider) {
      return new ServiceHandleFactory(contextProvider, connectionProvider);
   }

   /**
    * The connection arrives as Object and is cast to ServiceConnection here, so a provider of
    * another type fails at this point with ClassCastException.
    */
   public static ServiceHandle newInstance(Context context, Object connection) {
      return new ServiceHandle(context, (ServiceConnection)connection);
   }

   @Override
   public ServiceHandle get() {
      return newInstance((Context)this.contextProvider.get(), this.connectionProvider.get());
   }
}
