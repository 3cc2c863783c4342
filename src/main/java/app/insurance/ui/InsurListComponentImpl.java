/*
 * Holds the injector that gives InsurPolicyManager its company repository, for the path where the
 * manager builds this component itself.
 */
package app.insurance.ui;

import dagger.MembersInjector;

/**
 * Injects the company repository into {@link InsurPolicyManager}.
 */
public final class InsurListComponentImpl implements InsurListComponent {
  public MembersInjector<InsurPolicyManager> policyInjector;

  /**
   * The builder carries no settings; the injector always draws repositories from
   * CompanyRepositoryProvider.INSTANCE.
   */
  public InsurListComponentImpl(InsurListComponentBuilder builder) {
    this.policyInjector = new PolicyRepositoryInjector(CompanyRepositoryProvider.INSTANCE);
  }

  public static final class InsurListComponentBuilder {

    public InsurListComponentBuilder() { }
  }

}
