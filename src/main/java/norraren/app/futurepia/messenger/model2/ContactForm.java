/*
 * Holds a contact's name, email, phone, address, city and zip code as mutable strings that start
 * empty rather than null, plus an enabled flag that starts false. Equality checks only the flag
 * and the address, so two forms that differ in every other field still compare equal.
 */
package norraren.app.futurepia.messenger.model2;

import android.text.TextUtils;

public class ContactForm {

  private String name = "";
  private String email = "";
  private String phone = "";
  private String address = "";
  private String city = "";
  private String zipCode = "";
  private boolean enabled = false;

  // Getters
  public String getZipCode() {
    return zipCode;
  }

  public String getAddress() {
    return address;
  }

  public String getCity() {
    return city;
  }

  public String getPhone() {
    return phone;
  }

  public String getName() {
    return name;
  }

  public String getEmail() {
    return email;
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Returns the same enabled flag as isEnabled, so the two getters always agree.
   */
  public boolean isActive() {
    return enabled;
  }

  // Setters
  public void setSubtitle(String s) {

  }

  public void setZipCode(String zipCode) {
    this.zipCode = zipCode;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public boolean equals(Object other) {
    // Two forms are equal only when both enabled flags match and TextUtils.equals finds the
    // addresses equal, which also holds when both addresses are null. For example, a form named A
    // and a form named B with the same address, both enabled, are equal.
    boolean isEqual = false;
    if (other instanceof ContactForm) {
      if (this.enabled == ((ContactForm) other).enabled &&
          TextUtils.equals(this.address, ((ContactForm) other).address) )
        isEqual = true;
    }
    return isEqual;
  }
}
