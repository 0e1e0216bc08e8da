/*
 * Groups a title, subtitle, search query and two flags with six lists of names, positions, end
 * indices, tags, counts and ids. Setters store the list passed in rather than a copy, so changes a
 * caller makes afterwards show through the getters. The getters hand back those same live lists.
 */
package norraren.app.futurepia.messenger.model2;

import java.util.ArrayList;

public class SelectionSet {

  private String title;
  private String subtitle;
  /**
   * All six lists start null rather than empty. A getter called before its setter returns null, so
   * callers must check before iterating.
   */
  private ArrayList<String> names = null;
  private ArrayList<Integer> positions = null;
  private ArrayList<Integer> endIndices = null;
  private ArrayList<String> tags = null;
  private ArrayList<Integer> counts = null;
  private ArrayList<Integer> ids = null;
  private String query = null;
  /**
   * Both flags start false until their setters run.
   */
  private boolean selectable = false;
  private boolean expanded = false;

  // Getters
  public String getQuery() {
    return query;
  }

  public ArrayList<Integer> getIds() {
    return ids;
  }

  public ArrayList<String> getTags() {
    return tags;
  }

  public ArrayList<Integer> getCounts() {
    return counts;
  }

  public ArrayList<Integer> getEndIndices() {
    return endIndices;
  }

  public ArrayList<String> getNames() {
    return names;
  }

  public ArrayList<Integer> getPositions() {
    return positions;
  }

  public String getTitle() {
    return title;}

  public String getSubtitle() {
    return subtitle;
  }

  public boolean isSelectable() {
    return selectable;
  }

  public boolean isExpanded() {
    return expanded;
  }

  // Setters
  public void setQuery(String query) {
    this.query = query;
  }

  public void setHeader(String s) {
  }

  public void setIds(ArrayList<Integer> ids) {
    this.ids = ids;
  }

  public void setTags(ArrayList<String> tags) {
    this.tags = tags;
  }

  public void setCounts(ArrayList<Integer> counts) {
    this.counts = counts;
  }

  public void setEndIndices(ArrayList<Integer> endIndices) {
    this.endIndices = endIndices;
  }

  public void setNames(ArrayList<String>names ) {
    this.names = names;
  }

  public void setPositions(ArrayList<Integer> positions) {
    this.positions = positions;
  }

  public void setSelectable(boolean selectable) {
    this.selectable = selectable;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setCaption(String s) {
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public void setNote(String s) {
  }
}
