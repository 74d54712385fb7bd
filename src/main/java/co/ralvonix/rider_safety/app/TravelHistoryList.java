/*
 * Holds one travel record, fixed at construction; the travel id serves as the list row id and the
 * start and end dates are shown as text exactly as stored.
 */
package co.ralvonix.rider_safety.app;

// One row of the rider's travel history
public class TravelHistoryList {

    private Long customerFk;
    private String customerName;
    private Long travelId;
    private String travelStartDate;
    private String travelEndDate;

    public TravelHistoryList(Long customerFk, String customerName, Long travelId, String travelStartDate, String travelEndDate) {
        this.customerFk = customerFk;
        this.customerName = customerName;
        this.travelId = travelId;
        this.travelStartDate = travelStartDate;
        this.travelEndDate = travelEndDate;
    }

    /**
     * Unboxed into a long by the adapter, so it must not be null.
     */
    public Long getTravelId() {
        return travelId;
    }

    public String getTravelStartDate() {
        return travelStartDate;
    }

    public String getTravelEndDate() {
        return travelEndDate;
    }
}
