package unnamed;

import java.time.ZonedDateTime;

/**
 * Plain mutable holder. Each field stays null or zero until it is assigned.
 */
public final class CardRecord2 {
    public byte cardType;
    public String cardNumber;
    public String cardHolderName;
    public byte status;
    public byte generation;
    public String serialNumber;
    public ZonedDateTime expiryDate;
    public ZonedDateTime issueDate;
    public ZonedDateTime validFrom;
    public String issuer;
    public String note;
    public ZonedDateTime lastUpdate;
    public String countryCode;
}
