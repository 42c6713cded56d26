/*
 * Hands out the CRMApi that CrmApiModule builds, through one static method; checkNotNull throws
 * NullPointerException on a null result.
 */
package app.crmapi;

import com.fensaren.data.crm.request.CRMApi;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public abstract class CrmApiFactory implements Factory<CRMApi> {

   public static CRMApi provideCrmApi(CrmApiModule instance) {
      return Preconditions.checkNotNull(instance.provideCrmApi());
   }
}
