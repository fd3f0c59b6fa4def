/*
 * Builds the list of choices for one editor tool. The constructor reads the code of the tool type
 * and fills either an animation catalog, taken from the application's transition videos, or a
 * fixed filter catalog; PARTICLE and FRAME leave both lists empty. Every entry becomes its own
 * ToolGroup holding a single EffectItem. Animation entries are also appended to the flat items
 * list, but filter entries are not. The fields current, effect and variant are scratch state that
 * each entry overwrites, so after construction they hold the values of the last entry built. All
 * loading happens once, inside the constructor, and an exception is printed and ends the load,
 * keeping the groups already added.
 */
package app.editor.tool;

import app.ui.Prefs;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.model.TransitionVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the result of loading: groups is the ordered list shown per entry, and items is a flat
 * list of the same animation entries. Loading runs in the constructor, so the lists are complete
 * once it returns.
 */
public class TransitionCatalog {
  /**
   * Copied from the ToolType code and passed as the first argument of every EffectItem. It must be
   * set before either loader runs, or the items would carry the default 0 instead.
   */
  public final int kind;
  /**
   * One ToolGroup per catalog entry, in the order the loader adds them. For animations that order
   * follows the order of the application's video list. For filters it follows the fixed sequence
   * written in loadFilters.
   */
  public final List<ToolGroup> groups = new ArrayList<>();
  /**
   * Filled only by loadAnimations, in the same order as groups. A FILTER catalog leaves it empty
   * even though its groups are populated.
   */
  public final ArrayList<EffectItem> items;

  /**
   * Scratch reference to the group being built. Each entry replaces it with a fresh ToolGroup, so
   * after loading it points to the last group added, or stays null if nothing matched.
   */
  public ToolGroup current;
  /**
   * Scratch values set before each EffectItem is built. After a load they keep the last entry's
   * numbers: for filters effect ends at 55 and variant at 0.
   */
  public int variant, effect;
  /**
   * Application singleton that supplies the transition videos and the shared pending key that
   * prefixes every animation URL.
   */
  public ThisApplication app;

  /**
   * Only ToolType.ANIMATION and ToolType.FILTER trigger a load. Every other value leaves groups
   * and items empty and the scratch fields at their defaults.
   */
  public TransitionCatalog(ToolType type) {
    // Assigned before the loaders run because loadAnimations appends to this list; calling a
    // loader before this line would throw on the null list.
    this.items = new ArrayList<>();
    // Must precede loadAnimations, which reads the video list and the pending key through app.
    this.app = ThisApplication.getInstance();
    // kind is final and read inside both loaders, so it has to be assigned before they run.
    this.kind = type.code;

    // The type is compared by reference, which is how enum constants are compared in Java.
    if (type == ToolType.ANIMATION) {
      // Fills both groups and items from the application's transition videos.
      loadAnimations();
    } else if (type == ToolType.PARTICLE || type == ToolType.FRAME) {
      // nothing is loaded for particles and frames
    } else if (type == ToolType.FILTER) {
      // Fills groups only, from a hard-coded sequence of 54 filters.
      loadFilters();
    }
  }

  /**
   * For each transition video, the animation name is normalised and matched against a fixed set of
   * keys. A match builds one EffectItem whose URL combines the pending key, "storage/" and the
   * video's own URL. The item is placed in a new group and also appended to items. Names that
   * match no case are skipped without any entry. Two videos that normalise to the same key each
   * produce their own group.
   */
  public final void loadAnimations() {
    // The list is iterated directly. If app returns null, the for-each throws inside the try and
    // nothing is loaded.
    ArrayList<TransitionVideo> transitionVideos = app.getTransitionVideos();
    // A single try covers the whole loop. An exception on any video, for example a null animation
    // name, ends the loop at that point, and the groups already added stay in place.
    try {
      for (TransitionVideo item : transitionVideos) {
        // Normalises the name by lowercasing it with the default locale and removing plain spaces
        // only. For example, "Move Right" becomes "moveright" and "Flip  Top" becomes "fliptop".
        // Tabs, hyphens and other characters are kept, so "Move-Right" matches nothing.
        switch (item.getAnimationName().toLowerCase().replace(" ", "")) {
          // Every case below follows the same steps: set effect and variant, start a fresh group,
          // fill in the pending key if needed, add one item, append it to items, set the selected
          // index, and add the group.
          case "fade":

            // Fade uses effect 0 and variant 0. Effect 0 here is a different entry from the filter
            // "None", which also uses effect 0 but is built with a different kind.
            effect = 0;
            // A new group for every entry, so groups never share an item list.
            current = new ToolGroup();
            variant = 0;

            // The key is read from Prefs under "base_url", with "" as the default, only when the
            // application's key is null or empty. Once it holds a non-empty value, later cases
            // reuse it without reading Prefs again. Because the check sits inside each case, the
            // key is never touched if no video name matches.
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            // The URL is plain concatenation. With pending key "K/" and video URL "a.mp4" it
            // becomes "K/storage/a.mp4". No separator is inserted before "storage/", so the key
            // needs its own trailing slash to form a path. The seventh argument is a literal, and
            // the last is the video's premium flag copied as is.
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Fade",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_fade,
                    false,
                    item.getIsPremium()));
            // Adding at index items.size() appends to the end, the same as items.add(x). Index 0
            // of the new group is the item added just above, provided a fresh ToolGroup starts
            // with an empty list, so the same object is held by both the group and the flat list.
            items.add(items.size(), current.items.get(0));
            // In every case the selected index follows the variant: variant 0 gives 1, and every
            // non-zero variant (1 to 4 or -150) gives 4. Fade has variant 0, so it gets 1.
            current.setSelectedIndex(1);
            // The group is appended only after its item and selected index are set, so no
            // half-built group ever appears in groups.
            groups.add(current);

            break;

          // The Move cases all share effect 1 and differ only in variant: right 1, left 2, bottom
          // 3, top 4, mix -150. Each has a non-zero variant and so gets selected index 4.
          case "moveright":
            // The Move cases all share effect 1, so telling them apart depends on the variant set
            // two lines below.
            effect = 1;
            current = new ToolGroup();
            variant = 1;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Move Right",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_moveright,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            // Variant 1 is non-zero, so the index is 4, matching the other directional cases.
            current.setSelectedIndex(4);
            groups.add(current);

            break;

          // Effect 1 with variant 2 is what separates this entry from Move Right.
          case "moveleft":

            effect = 1;
            current = new ToolGroup();
            variant = 2;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Move Left",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_moveleft,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(4);
            groups.add(current);
            break;

          // Move Bottom uses variant 3, which the Flip and Rotate families give to other
          // directions (Flip Top and Rotate TB).
          case "movebottom":

            effect = 1;
            current = new ToolGroup();
            variant = 3;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Move Bottom",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_movebottom,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(4);
            groups.add(current);
            break;

          // Move Top uses variant 4, while Flip Top uses 3. The numbering of directions differs
          // between families, so each case's pair of numbers has to be kept as written.
          case "movetop":
            effect = 1;
            current = new ToolGroup();
            variant = 4;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Move Top",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_movetop,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(4);
            groups.add(current);

            break;
          // Mix is the fifth member of the family and uses -150 instead of a small direction
          // number. The value is passed through unchanged, and like the other non-zero variants it
          // leads to selected index 4.
          case "movemix":
            effect = 1;
            current = new ToolGroup();
            variant = -150;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Move Mix",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_movemix,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(4);
            groups.add(current);

            break;
          // From here on the single-entry effects use their own effect code with variant 0, and
          // therefore selected index 1, except where a case sets -150.
          case "slice":
            effect = 15;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Slice",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_slice,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // Twins uses effect 8, variant 0 and selected index 1.
          case "twins":

            effect = 8;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Twins",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_twins,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // The key is "slideways" while the label passed to the item is "Sideways". Only the key
          // decides the match; the label is what the item carries.
          case "slideways":
            effect = 27;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Sideways",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_slideways,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);
            break;

          // Colors pairs effect 6 with variant -150, so it takes selected index 4 even though it
          // belongs to no directional family.
          case "colors":
            effect = 6;
            current = new ToolGroup();
            variant = -150;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Colors",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_colors,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(4);
            groups.add(current);

            break;
          // Chroma uses effect 28. Effect codes here are independent of the filter codes: filter
          // 28 is "Perpetua", built with a different kind.
          case "chroma":
            effect = 28;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Chroma",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_chroma,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // Heart uses effect 7, variant 0 and selected index 1.
          case "heart":
            effect = 7;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Heart",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_heart,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // Window uses effect 20, variant 0 and selected index 1.
          case "window":
            effect = 20;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Window",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_window,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // The Flip cases all share effect 4: top 3, right 1, bottom 4, mix -150, left 2. They
          // appear out of direction order, so groups follow that listing order whenever the videos
          // come in the same order.
          case "fliptop":
            effect = 4;
            current = new ToolGroup();
            variant = 3;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Flip Top",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_fliptop,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(4);
            groups.add(current);

            break;
          // Flip Right uses variant 1, the same as Move Right and Rotate LR.
          case "flipright":
            effect = 4;
            current = new ToolGroup();
            variant = 1;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Flip Right",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_flipright,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(4);
            groups.add(current);

            break;
          // Flip Bottom uses variant 4, whereas Move Bottom uses 3.
          case "flipbottom":
            effect = 4;
            current = new ToolGroup();
            variant = 4;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Flip Bottom",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_flipbottom,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(4);
            groups.add(current);

            break;
          // Flip Mix uses the same -150 variant as the other mix entries.
          case "flipmix":
            effect = 4;
            current = new ToolGroup();
            variant = -150;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Flip Mix",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_flipmix,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(4);
            groups.add(current);

            break;
          // Flip Left closes the Flip family with variant 2.
          case "flipleft":
            effect = 4;
            current = new ToolGroup();
            variant = 2;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Flip Left",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_flipleft,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(4);
            groups.add(current);

            break;
          // Bubble uses effect 30, variant 0 and selected index 1.
          case "bubble":
            effect = 30;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Bubble",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_bubble,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // Devour uses effect 17.
          case "devour":
            effect = 17;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Devour",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_devour,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // Twist uses effect 3.
          case "twist":
            effect = 3;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Twist",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_twist,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // Skew is a single entry that still uses variant -150, so it gets selected index 4.
          case "skew":
            effect = 2;
            current = new ToolGroup();
            variant = -150;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Skew",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_skew,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(4);
            groups.add(current);

            break;
          // Kernel is the first case whose seventh argument is the literal true. The eight cases
          // with true are Kernel, Rhyme, Surge, Bloom, Wink, Harmony, Curtain and Holography; all
          // the others pass false.
          case "kernel":
            effect = 29;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Kernel",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_kernel,
                    true,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // Jigsaw uses effect 19, with the usual variant 0 and selected index 1.
          case "jigsaw":
            effect = 19;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Jigsaw",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_jigsaw,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // The Rotate cases all share effect 5 with variants LR 1, RL 2, TB 3, BT 4 and MIX -150.
          // Each gets selected index 4.
          case "rotatelr":
            effect = 5;
            current = new ToolGroup();
            variant = 1;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Rotate LR",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_rotatelr,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(4);
            groups.add(current);

            break;
          // Rotate RL uses variant 2.
          case "rotaterl":
            effect = 5;
            current = new ToolGroup();
            variant = 2;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Rotate RL",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_rotaterl,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(4);
            groups.add(current);

            break;
          // Rotate TB uses variant 3.
          case "rotatetb":
            effect = 5;
            current = new ToolGroup();
            variant = 3;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Rotate TB",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_rotatetb,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(4);
            groups.add(current);

            break;
          // Rotate BT uses variant 4.
          case "rotatebt":
            effect = 5;
            current = new ToolGroup();
            variant = 4;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Rotate BT",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_rotatebt,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(4);
            groups.add(current);

            break;
          // Rotate MIX uses the -150 variant, which closes the Rotate family.
          case "rotatemix":
            effect = 5;
            current = new ToolGroup();
            variant = -150;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Rotate MIX",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_rotatemix,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(4);
            groups.add(current);

            break;
          // Wave uses effect 10.
          case "wave":
            effect = 10;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Wave",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_wave,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // Rhyme uses effect 32 and passes true as its seventh argument.
          case "rhyme":
            effect = 32;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Rhyme",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_rhyme,
                    true,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // Split uses effect 18.
          case "split":
            effect = 18;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Split",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_split,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // Arrow uses effect 11.
          case "arrow":
            effect = 11;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Arrow",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_arrow,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // Midst uses effect 9.
          case "midst":
            effect = 9;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Midst",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_midst,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // Surge uses effect 25 and passes true as its seventh argument.
          case "surge":
            effect = 25;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Surge",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_surge,
                    true,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // Flash uses effect 14.
          case "flash":
            effect = 14;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Flash",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_flash,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // Bloom uses effect 31 and passes true as its seventh argument.
          case "bloom":
            effect = 31;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Bloom",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_bloom,
                    true,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // Grid uses effect 12 and variant -150, so it gets selected index 4.
          case "grid":
            effect = 12;
            current = new ToolGroup();
            variant = -150;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Grid",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_grid,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(4);
            groups.add(current);

            break;
          // Pixel uses effect 13.
          case "pixel":
            effect = 13;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Pixel",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_pixel,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // Wink uses effect 21 and passes true as its seventh argument.
          case "wink":
            effect = 21;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Wink",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_wink,
                    true,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // Harmony uses effect 22 and passes true as its seventh argument.
          case "harmony":
            effect = 22;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Harmony",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_harmony,
                    true,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // Shutter uses effect 16.
          case "shutter":
            effect = 16;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Shutter",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_shutter,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // Curtain uses effect 23 and passes true as its seventh argument.
          case "curtain":
            effect = 23;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Curtain",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_curtain,
                    true,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // Holography uses effect 24 and passes true as its seventh argument.
          case "holography":
            effect = 24;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Holography",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_holography,
                    true,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // Random uses effect -50, a negative code passed through unchanged like the others.
          case "random":
            effect = -50;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));

            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "Random",
                    app.getPendingKey() + "storage/" + item.getVideoUrl(),
                    R.drawable.ic_trans_random,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
          // None uses effect -5000000 and is the only case whose URL is the literal empty string
          // instead of a key-based path. The pending key is still filled in above, so later cases
          // see the same key either way.
          case "none":
            effect = -5000000;
            current = new ToolGroup();
            variant = 0;
            if (app.getPendingKey() == null || app.getPendingKey().equalsIgnoreCase(""))
              app.setPendingKey(Prefs.getString("base_url", ""));
            current.items.add(
                new EffectItem(
                    kind,
                    effect,
                    variant,
                    "None",
                    "",
                    R.drawable.ic_trans_none,
                    false,
                    item.getIsPremium()));
            items.add(items.size(), current.items.get(0));
            current.setSelectedIndex(1);
            groups.add(current);

            break;
        }
      }
    } catch (Exception e) {
      // Prints the trace and returns normally. The constructor then finishes with whatever groups
      // and items were added before the failure.
      e.printStackTrace();
    }
  }

  /**
   * Builds the filter catalog as a fixed sequence of 54 one-item groups, in the order written
   * below. Nothing is added to items. No effect code repeats: the codes cover 0 to 55 except 7 and
   * 18, and they are listed out of numeric order. Every item uses the seven-argument EffectItem
   * constructor, with 0 in the variant slot, -1 in the fifth slot and two boolean flags.
   */
  public final void loadFilters() {
    // A failure while building any entry keeps the groups added before it and drops the rest.
    try {
      // The effect field is set first and then read as the second argument below, so each block's
      // assignment decides that entry's code.
      effect = 0;
      current = new ToolGroup();
      variant = 0;
      // The variant slot gets the literal 0 rather than the field, though both are 0 here. Unlike
      // the animation items, there is no URL and no pending-key lookup.
      current.items.add(new EffectItem(kind, effect, 0, "None", -1, false, false));
      // Only groups receives filter entries; each group holds exactly one item.
      groups.add(current);

      effect = 1;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Aglow", -1, false, false));
      groups.add(current);

      effect = 2;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Zesty", -1, false, false));
      groups.add(current);

      effect = 3;
      current = new ToolGroup();
      variant = 0;
      // Tepid is the first filter whose seventh argument is true. That flag varies from entry to
      // entry with no link to the effect code.
      current.items.add(new EffectItem(kind, effect, 0, "Tepid", -1, false, true));
      groups.add(current);

      effect = 4;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Charm", -1, false, true));
      groups.add(current);

      effect = 5;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Vintage", -1, false, false));
      groups.add(current);

      // Effect 21 sits between 5 and 6 in display order. The position in groups comes from this
      // sequence, not from the code.
      effect = 21;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Gloom", -1, false, true));
      groups.add(current);

      // The filter named "Fade" uses effect 6. It is a separate entry from the animation "Fade",
      // which uses a different kind.
      effect = 6;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Fade", -1, false, false));
      groups.add(current);

      // Campfire is the first entry whose sixth argument is true. Across the whole list that flag
      // is true for every effect code of 25 or more and false for every code below 25.
      effect = 36;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Campfire", -1, true, true));
      groups.add(current);

      // Codes 11, 10, 9 and 8 follow in descending order, and each stays below 25 with a false
      // sixth argument.
      effect = 11;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Fiery", -1, false, true));
      groups.add(current);

      effect = 10;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Retro", -1, false, false));
      groups.add(current);

      effect = 9;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Wintry", -1, false, false));
      groups.add(current);

      effect = 8;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Polar", -1, false, true));
      groups.add(current);

      effect = 12;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Dazzle", -1, false, true));
      groups.add(current);

      effect = 13;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Lucid", -1, false, true));
      groups.add(current);

      // Cinematic uses code 37, so its sixth argument is true.
      effect = 37;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Cinematic", -1, true, true));
      groups.add(current);

      effect = 14;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Moon", -1, false, false));
      groups.add(current);

      // Sepia uses code 38, above 25, so its sixth argument is true.
      effect = 38;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Sepia", -1, true, true));
      groups.add(current);

      // Neopan uses code 25, the lowest code whose sixth argument is true.
      effect = 25;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Neopan", -1, true, true));
      groups.add(current);

      effect = 15;
      current = new ToolGroup();
      variant = 0;
      // The names "1914" and "1971" are plain labels; their codes are 15 and 16.
      current.items.add(new EffectItem(kind, effect, 0, "1914", -1, false, true));
      groups.add(current);

      effect = 16;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "1971", -1, false, false));
      groups.add(current);

      effect = 39;
      current = new ToolGroup();
      variant = 0;
      // Coffee has its sixth argument true and its seventh false; the two flags are set
      // independently.
      current.items.add(new EffectItem(kind, effect, 0, "Coffee", -1, true, false));
      groups.add(current);

      effect = 40;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Crimson", -1, true, true));
      groups.add(current);

      // Beauty uses code 26.
      effect = 26;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Beauty", -1, true, true));
      groups.add(current);

      // Expose uses code 33.
      effect = 33;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Expose", -1, true, false));
      groups.add(current);

      // Candid uses code 17, below 25, so its sixth argument is false.
      effect = 17;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Candid", -1, false, true));
      groups.add(current);

      // Twilight uses code 41.
      effect = 41;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Twilight", -1, true, false));
      groups.add(current);

      // Beryl uses code 19; code 18 is skipped, and no entry uses it.
      effect = 19;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Beryl", -1, false, true));
      groups.add(current);

      effect = 20;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Cloudy", -1, false, false));
      groups.add(current);

      // Rainbow uses code 42.
      effect = 42;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Rainbow", -1, true, true));
      groups.add(current);

      // Codes 22, 23 and 24 stay below 25, so their sixth arguments are false.
      effect = 22;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Sunset", -1, false, false));
      groups.add(current);

      effect = 23;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Eclipse", -1, false, false));
      groups.add(current);

      effect = 24;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Vivid", -1, false, false));
      groups.add(current);

      // Perpetua uses code 28.
      effect = 28;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Perpetua", -1, true, true));
      groups.add(current);

      // Forest uses code 35, out of numeric order.
      effect = 35;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Forest", -1, true, false));
      groups.add(current);

      effect = 43;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Verdant", -1, true, true));
      groups.add(current);

      // Codes 30, 31 and 32 run in order across these entries.
      effect = 30;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Hipster", -1, true, true));
      groups.add(current);

      effect = 31;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Pastel", -1, true, true));
      groups.add(current);

      effect = 32;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Mellow", -1, true, true));
      groups.add(current);

      // Bright uses code 34.
      effect = 34;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Bright", -1, true, false));
      groups.add(current);

      // Mountain uses code 29 and comes after the 30s, so its position is set by this sequence
      // alone.
      effect = 29;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Mountain", -1, true, true));
      groups.add(current);

      // The five Hue entries use consecutive codes 44 to 48.
      effect = 44;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Hue1", -1, true, false));
      groups.add(current);

      effect = 45;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Hue2", -1, true, true));
      groups.add(current);

      effect = 46;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Hue3", -1, true, true));
      groups.add(current);

      effect = 47;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Hue4", -1, true, false));
      groups.add(current);

      effect = 48;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Hue5", -1, true, true));
      groups.add(current);

      // The Duotone entries use codes 49 to 52, then 27 for Duotone5, then 53 to 55. The label
      // number therefore does not predict the code.
      effect = 49;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Duotone1", -1, true, true));
      groups.add(current);

      effect = 50;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Duotone2", -1, true, true));
      groups.add(current);

      effect = 51;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Duotone3", -1, true, false));
      groups.add(current);

      effect = 52;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Duotone4", -1, true, true));
      groups.add(current);

      // Duotone5 takes the otherwise unused code 27, which is still above 25, so its sixth
      // argument is true.
      effect = 27;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Duotone5", -1, true, false));
      groups.add(current);

      effect = 53;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Duotone6", -1, true, true));
      groups.add(current);

      effect = 54;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Duotone7", -1, true, true));
      groups.add(current);

      // The last entry leaves effect at 55 and current pointing at the Duotone8 group once loading
      // completes.
      effect = 55;
      current = new ToolGroup();
      variant = 0;
      current.items.add(new EffectItem(kind, effect, 0, "Duotone8", -1, true, false));
      groups.add(current);

    } catch (Exception e) {
      // Prints the trace and returns. Groups already added stay, so a partial filter list is
      // possible.
      e.printStackTrace();
    }
  }
}
