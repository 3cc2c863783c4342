/*
 * Builds the injectors for both insurance activities around a single policy manager, so the list
 * screen and the edit screen see the same ids and state.
 */
package app.insurance.ui;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import syveno.com.traveler.insurance.ActInsurList;
import syveno.com.traveler.insurance.ActNewInshur;

/**
 * Wires a shared {@link InsurPolicyManager} into the insurance activities.
 */
public final class NewInshurComponentImpl implements InsurComponent {
  public MembersInjector<InsurPolicyManager> policyInjector;
  public Provider<InsurPolicyManager> policyProvider;
  public MembersInjector<ActInsurList> listInjector;
  public MembersInjector<ActNewInshur> newInshurInjector;

  public NewInshurComponentImpl(NewInshurComponentBuilder builder) {
    this.policyInjector = new PolicyRepositoryInjector(CompanyRepositoryProvider.INSTANCE);
    // DoubleCheck caches the first manager created, so every later get() from this component
    // returns that same instance.
    this.policyProvider = DoubleCheck.provider(new InsurPolicyManagerProvider(policyInjector));
    listInjector = new InsurListMembersInjector(policyProvider);
    // Both activity injectors draw from the cached provider. This is how ExitCancelClickListener
    // and NewCompanyClickListener reach the same manager.
    newInshurInjector = new NewInshurMembersInjector(policyProvider);
  }

  public static final class NewInshurComponentBuilder {

    public NewInshurComponentBuilder() { }
  }

}
