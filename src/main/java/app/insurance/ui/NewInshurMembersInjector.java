/*
 * Sets the edit activity's model to the policy manager from the given provider.
 */
package app.insurance.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import syveno.com.traveler.insurance.ActNewInshur;

/**
 * MembersInjector implementation for {@link ActNewInshur}.
 */
public final class NewInshurMembersInjector implements MembersInjector<ActNewInshur> {
  public final Provider<InsurPolicyManager> provider;

  public NewInshurMembersInjector(Provider<InsurPolicyManager> provider) {
    this.provider = provider;
  }

  @Override
  public void injectMembers(ActNewInshur instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Unlike InsurListMembersInjector, this leaves the manager's context unchanged, so it keeps
    // pointing at the list activity.
    instance.model = provider.get();
  }
}
