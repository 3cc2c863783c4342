/*
 * Gives an InsurPolicyManager its CompanyRepository from the given provider.
 */
package app.insurance.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * MembersInjector implementation for {@link InsurPolicyManager}.
 */
public final class PolicyRepositoryInjector implements MembersInjector<InsurPolicyManager> {
	public final Provider<CompanyRepository> repoProvider;

	public PolicyRepositoryInjector(Provider<CompanyRepository> repoProvider) {
		this.repoProvider = repoProvider;
	}

	@Override
	public void injectMembers(InsurPolicyManager instance) {
    	if (instance == null) {
    		throw new NullPointerException("Cannot inject members into a null reference");
    	}
    	// With CompanyRepositoryProvider.INSTANCE, every injection assigns a fresh repository,
    	// replacing any earlier one.
    	instance.companyRepo = repoProvider.get();
  	}
}
