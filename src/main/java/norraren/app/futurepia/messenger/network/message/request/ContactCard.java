package norraren.app.futurepia.messenger.network.message.request;

/**
 * A message to relay: name is the session key, id the room index, address the message type and
 * email the text.
 */
public class ContactCard {
    private String name, address, email;
    private int id;

    public String getName() { return name; }
    public int getId() { return id; }
    public String getAddress() { return address; }
    public String getEmail() { return email; }

    public void setName(String v) { name = v; }
    public void setId(int v) { id = v; }
    public void setAddress(String v) { address = v; }
    public void setEmail(String v) { email = v; }
}
