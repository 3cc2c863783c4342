package app.travel;

public final class PointModule implements Marker {
    public dagger.MembersInjector<DateTimeFragment> dateTimeInjector;

    public PointModule(Builder builder, Object token) {
        // The injector is always built from the shared AppStateSupplier instance.
        AppStateSupplier factory = AppStateSupplier.INSTANCE;
        dateTimeInjector = new ControllerInjector(factory);
    }

    public static final class Builder {
        public Builder(Object token) {}
    }
}
