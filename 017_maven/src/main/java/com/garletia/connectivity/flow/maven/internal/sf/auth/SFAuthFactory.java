/*
 * Chooses an SFAuth implementation from the runtime class of an authentication model. A fixed map
 * is keyed by model class, and each key maps to a function that builds an authenticator from that
 * model.
 */
package com.garletia.connectivity.flow.maven.internal.sf.auth;

import com.garletia.connectivity.flow.maven.api.model.fasttrack.auth.AbstractAuthenticationType;
import com.garletia.connectivity.flow.maven.api.model.fasttrack.auth.UserNamePassword;

import java.util.Map;
import java.util.function.Function;

public class SFAuthFactory {

  private SFAuthFactory() {
    // Hiding public constructor
  }

  private static final Map<Class<?>, Function<AbstractAuthenticationType, SFAuth>> AUTH_MAP =
      Map.of(UserNamePassword.class,
          model -> UserNamePasswordAuth.builder().authInfo((UserNamePassword) model).build());

  public static SFAuth getAuth(AbstractAuthenticationType model) {
    // The lookup uses the exact runtime class, so only a model whose class is UserNamePassword
    // itself finds an entry.
    return AUTH_MAP.get(model.getClass()).apply(model);
  }
}
