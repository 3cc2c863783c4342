/*
 * Supplies CompanyRepository objects to the injectors through one shared provider instance.
 */
package app.insurance.ui;

import javax.inject.Provider;

/**
 * Provides new {@link CompanyRepository} instances.
 */
public final class CompanyRepositoryProvider implements Provider<CompanyRepository> {
  public static final CompanyRepositoryProvider INSTANCE = new CompanyRepositoryProvider();

  @Override
  public CompanyRepository get() {
    // Every call returns a fresh repository.
    return new CompanyRepository();
  }
}
