/*
 * Supplies ServiceConnection instances for dependency injection. get() pulls a Context and two
 * RuntimeComponent values from the three stored providers and passes them, in that order, to the
 * constructor. The providers are raw types, so each result is cast inside get(), and a provider
 * returning the wrong type fails there with ClassCastException. Each call builds a new object.
 */
package app.injection;

import android.content.Context;
import javax.inject.Provider;
import app.runtime.RuntimeComponent;

public final class ServiceConnectionFactory implements Provider {
   private final Provider contextProvider;
   private final Provider firstComponentProvider;
   private final Provider secondComponentProvider;

   public ServiceConnectionFactory(Provider contextProvider, Provider firstComponentProvider, Provider secondComponentProvider) {
      this.contextProvider = contextProvider;
      this.firstComponentProvider = firstComponentProvider;
      this.secondComponentProvider = secondComponentProvider;
   }

   public static ServiceConnectionFactory create(Provider contextProvider, Provider firstComponentProvider, Provider secondComponentProvider) {
      return new ServiceConnectionFactory(contextProvider, firstComponentProvider, secondComponentProvider);
   }

   /**
    * newInstance builds a connection directly from ready values, with no providers involved.
    */
   public static ServiceConnection newInstance(Context context, RuntimeComponent firstComponent, RuntimeComponent secondComponent) {
      return new ServiceConnection(context, firstComponent, secondComponent);
   }

   @Override
   public ServiceConnection get() {
      return newInstance((Context)this.contextProvider.get(), (RuntimeComponent)this.firstComponentProvider.get(), (RuntimeComponent)this.secondComponentProvider.get());
   }
}
