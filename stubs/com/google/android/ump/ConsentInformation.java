// Stand-in for Google's consent information (UMP). The host sets the privacy-options status.
package com.google.android.ump;

public class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN,
        NOT_REQUIRED,
        REQUIRED
    }

    public static PrivacyOptionsRequirementStatus sPrivacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.UNKNOWN;

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return sPrivacyOptionsRequirementStatus;
    }
}
