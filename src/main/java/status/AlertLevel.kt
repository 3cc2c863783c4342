package status

/**
 * How much a flight status matters to the traveller, in rising order.
 */
enum class AlertLevel {
    LOW,
    MIDDLE,
    HIGH
}
