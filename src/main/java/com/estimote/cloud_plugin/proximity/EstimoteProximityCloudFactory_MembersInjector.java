/*
 * Fills the proximityCloud field of an EstimoteProximityCloudFactory from a ProximityCloud
 * provider fixed at construction. The component passes in a DoubleCheck-wrapped provider and calls
 * injectMembers from its inject method.
 */
package com.estimote.cloud_plugin.proximity;

import dagger.MembersInjector;

import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud;

import javax.inject.Provider;

public final class EstimoteProximityCloudFactory_MembersInjector implements MembersInjector<EstimoteProximityCloudFactory> {
  private final Provider<ProximityCloud> proximityCloudProvider;

  public EstimoteProximityCloudFactory_MembersInjector(Provider<ProximityCloud> proximityCloudProvider) {
    this.proximityCloudProvider = proximityCloudProvider;
  }

  public static MembersInjector<EstimoteProximityCloudFactory> create(Provider<ProximityCloud> proximityCloudProvider) {
    return new EstimoteProximityCloudFactory_MembersInjector(proximityCloudProvider);
  }

  @Override
  public final void injectMembers(EstimoteProximityCloudFactory instance) {
    // A null target fails here, before the provider is asked for a value, so no ProximityCloud is
    // built for nothing.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.proximityCloud = proximityCloudProvider.get();
  }
}
