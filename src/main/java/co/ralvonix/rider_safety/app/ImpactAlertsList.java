/*
 * Holds one impact alert, fixed once in the constructor; only the alert id, customer name and
 * impact time are read back, the time as ready-to-show text.
 */
package co.ralvonix.rider_safety.app;

// One row of the rider's impact alerts
public class ImpactAlertsList {

    private String customerName;
    private Long alertId;
    private Long userId;
    private Long customerFk;
    private String impactDateTime;

    public ImpactAlertsList(String customerName, Long alertId, Long userId, Long customerFk, String impactDateTime) {
        this.customerName = customerName;
        this.alertId = alertId;
        this.userId = userId;
        this.customerFk = customerFk;
        this.impactDateTime = impactDateTime;
    }

    /**
     * Returns alertId, which the adapter unboxes into a row id.
     */
    public Long getIssueAlertId() {
        return alertId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getImpactDateTime() {
        return impactDateTime;
    }
}
