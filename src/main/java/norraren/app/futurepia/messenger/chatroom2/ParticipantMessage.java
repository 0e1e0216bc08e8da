/*
 * Extends chat room details with the participant they concern and an unread count.
 */
package norraren.app.futurepia.messenger.chatroom2;

import norraren.app.futurepia.messenger.dto2.RoomInfo;
import norraren.app.futurepia.messenger.data.model.Participant;

public class ParticipantMessage extends ChatRoomDetails {
    private Participant participant;
    private int unread;

    public ParticipantMessage (){
    }
    /**
     * Only the room data from info is filled; participant stays null and unread stays 0 until they
     * are set.
     */
    public ParticipantMessage(RoomInfo info){
        super(info);
    }
    /**
     * Copies the room data through the parent, then shares the same Participant object instead of
     * cloning it.
     */
    public ParticipantMessage(ParticipantMessage message) {
        super (message);
        this.participant = message.participant;
        this.unread = message.unread;
    }

    public Participant getParticipant() {
        return participant;
    }

    public int getUnread() {
        return unread;
    }

    public void setParticipant(Participant participant) {
        this.participant = participant;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
