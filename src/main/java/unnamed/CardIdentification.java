/*
 * Holds the card's identification and holder details as plain public fields, with dates as
 * ZonedDateTime. Nothing here checks or derives them.
 */
package unnamed;

import java.time.ZonedDateTime;

/**
 * Plain mutable holder. Each field stays null or zero until it is assigned.
 */
public final class CardIdentification {
    public byte issuingNation;
    public String cardNumber;
    public String driverIdentification;
    public byte replacementIndex;
    public byte renewalIndex;
    public String holderSurname;
    public ZonedDateTime expiryDate;
    public ZonedDateTime issueDate;
    public ZonedDateTime validFrom;
    public String holderFirstNames;
    public String preferredLanguage;
    public ZonedDateTime birthDate;
    public String issuingAuthority;
}
