/*
 * Gives the list activity its policy manager and points that manager's context back at the
 * activity.
 */
package app.insurance.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import syveno.com.traveler.insurance.ActInsurList;

/**
 * MembersInjector implementation for {@link ActInsurList}.
 */
public final class InsurListMembersInjector implements MembersInjector<ActInsurList> {
  public final Provider<InsurPolicyManager> repoProvider;

  /**
   * Whether each call returns a new or a shared manager depends on the provider passed in.
   */
  public InsurListMembersInjector(Provider<InsurPolicyManager> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public void injectMembers(ActInsurList instance) {
    // After this check the manager is fetched and its context is set to the list activity in one
    // statement.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    (instance.policyManager = repoProvider.get()).context = instance;
  }
}
