/*
 * Stand-in for the DataWeave runtime model: the services handed to a running script, by class.
 */
package org.mule.weave.v2.model;

import scala.collection.immutable.Map;

public class ServiceManager {

  private final Map<Class<?>, Object> services;

  public ServiceManager(Map<Class<?>, Object> services) {
    this.services = services;
  }

  public static ServiceManager apply() {
    return new ServiceManager(new scala.collection.immutable.HashMap<>());
  }

  public static ServiceManager apply(Map<Class<?>, Object> services) {
    return new ServiceManager(services);
  }

  public Map<Class<?>, Object> services() {
    return services;
  }
}
