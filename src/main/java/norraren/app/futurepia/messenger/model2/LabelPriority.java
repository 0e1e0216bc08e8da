/*
 * Holds a label with a priority and a weight, and can be passed through an Android Parcel via
 * CREATOR.
 */
package norraren.app.futurepia.messenger.model2;

import android.os.Parcel;
import android.os.Parcelable;

public class LabelPriority implements Parcelable {
  private String label;
  private int priority;
  private int weight;

  public LabelPriority() {
  }

  /**
   * Reads label, priority and weight in the same order writeToParcel writes them. Changing the
   * order on one side only misreads every field.
   */
  protected LabelPriority(Parcel in) {
    label = in.readString();
    priority = in.readInt();
    weight = in.readInt();
  }

  public static final Creator<LabelPriority> CREATOR = new Creator<LabelPriority>() {
    @Override
    public LabelPriority createFromParcel(Parcel in) {
      return new LabelPriority(in);
    }

    @Override
    public LabelPriority[] newArray(int size) {
      return new LabelPriority[size];
    }
  };

  public int getWeight() {
    return weight;
  }

  public String getLabel() {
    return label;
  }

  public int getPriority() {
    return priority;
  }

  public void setWeight(int weight) {
    this.weight = weight;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(label);
    parcel.writeInt(priority);
    parcel.writeInt(weight);
  }
}
