/*
 * Project presets, each carrying a numeric code and a description; fromCode turns a stored code
 * back into a preset.
 */
package c.d.a.a.style;

public enum ProjectStyle {

  NO_LIMIT_STYLE(6 ,"Free Style","Free Style", 30),
  FREE_STYLE(0 ,"Free Style","Free Style", 30),
  FB_POST(1 ,"Post","Facebook Post", 30),
  FB_STORY(2 ,"Story","Facebook Story", 15),
  FB_PROFILE(3 ,"Profile Video","Facebook Profile Video", 5),
  INSTA_FEED(4 ,"Feed","Instagram Feed", 30),
  INSTA_STORY(5 ,"Story","Instagram Story",10),
  ;


  public final int code;
  public final String description;

  ProjectStyle(int code, String name, String description, int maxDuration) {
    this.description = description;
    this.code = code;
  }

  /**
   * Linear scan over values(); an unknown code falls back to FREE_STYLE, so fromCode(9) gives
   * FREE_STYLE while fromCode(6) gives NO_LIMIT_STYLE.
   */
  public static ProjectStyle fromCode(int code) {
    for (int i = 0; i < values().length; i++) {
      if(values()[i].code == code) {
        return values()[i];
      }
    }
    return FREE_STYLE;
  }
}
