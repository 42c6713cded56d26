/*
 * Passes the DishesApi made by DishesApiModule to the caller; checkNotNull throws
 * NullPointerException if the module returns null.
 */
package app.dishapi;

import com.fensaren.data.dish.request.DishesApi;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public abstract class DishesApiFactory implements Factory<DishesApi> {

   public static DishesApi provideDishesApi(DishesApiModule instance) {
      return Preconditions.checkNotNull(instance.provideDishesApi());
   }
}
