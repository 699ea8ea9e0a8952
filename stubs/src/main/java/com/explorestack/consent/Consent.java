/*
 * Stand-in for com.explorestack.consent.Consent of the Explorestack (Appodeal) consent manager,
 * written for this project (the library is not served by any registry this build can use). A
 * user's consent as the manager knows it.
 */
package com.explorestack.consent;

public class Consent {

  public enum Status {
    UNKNOWN,
    NON_PERSONALIZED,
    PARTLY_PERSONALIZED,
    PERSONALIZED
  }

  public enum Zone {
    UNKNOWN,
    NONE,
    GDPR,
    CCPA
  }

  public enum ShouldShow {
    UNKNOWN,
    TRUE,
    FALSE
  }

  private final Status status;
  private final Zone zone;

  public Consent(Status status, Zone zone) {
    this.status = status;
    this.zone = zone;
  }

  public Status getStatus() {
    return status;
  }

  public Zone getZone() {
    return zone;
  }

  @Override
  public String toString() {
    return "Consent{status=" + status + ", zone=" + zone + "}";
  }
}
