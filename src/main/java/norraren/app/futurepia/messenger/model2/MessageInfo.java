/*
 * Holds one message's sender, recipient, title, content and timestamp as plain mutable fields. The
 * strings are null and the timestamp is 0 until set.
 */
package norraren.app.futurepia.messenger.model2;

public class MessageInfo {

  private String sender;
  private String title;
  private String content;
  private long timestamp;
  /**
   * A new message counts as unread until setRead(true) is called.
   */
  private boolean read = false;
  private String recipient;

  // Getters
  public String getSender() {
    return sender;
  }

  public String getRecipient() {
    return recipient;
  }

  public String getContent() {
    return content;
  }

  public long getTimestamp() { return timestamp; }

  public String getTitle() { return title; }

  public boolean isRead() {
    return read;
  }

  // Setters
  public void setSender(String sender) {
    this.sender = sender;
  }

  public void setRecipient(String recipient) {
    this.recipient = recipient;
  }

  public void setHint(String s) {
  }

  public void setNote(String s) {
  }

  public void setLabel(String s) {
  }

  public void setStatusCode(int s) {
  }

  public void setPriority(int s) {
  }

  public void setCount(int s) {
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setRead(boolean read) {
    this.read = read;
  }

  public void setFooter(String s) {
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setAlias(String s) {}
}
