package app.travel;

public final class PointModule implements Marker {
    public e.a_2<DateTimeFragment> dateTimeInjector;

    public PointModule(Builder builder, ConstructorToken token) {
        // The injector is always built from the shared DateTimeDependencyFactory instance.
        DateTimeDependencyFactory factory = DateTimeDependencyFactory.INSTANCE;
        dateTimeInjector = new DateTimeFragment_MembersInjector(factory);
    }

    public static final class Builder {
        public Builder(ConstructorToken token) {}
    }
}
