/*
 * Describes a chat target as a type, an integer id and a set of member strings, with no checks
 * between them. Until they are set, type and members are null and the id is 0; setMembers keeps
 * the caller's own set object.
 */
package norraren.app.futurepia.messenger.model.target;

import java.util.Set;

public class ChatTarget {
	public enum TargetType {
		none, people, chatroom
	}

	private TargetType targetType;
	private int targetId;
	private Set<String> members;

	public int getTargetId() {
		return targetId;
	}

	public TargetType getTargetType() {
		return targetType;
	}

	public Set<String> getMembers() {
		return members;
	}

	public void setTargetId(int targetId) {
		this.targetId = targetId;
	}

	public void setTargetType(TargetType targetType) {
		this.targetType = targetType;
	}

	public void setMembers(Set<String> members) {
		this.members = members;
	}
}
