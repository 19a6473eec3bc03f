package androidx.coordinatorlayout;

public final class R {
  private R() {}

  public static final class attr {
    public static int coordinatorLayoutStyle = 2130968945;
    public static int keylines = 2130969274;
    public static int layout_anchor = 2130969289;
    public static int layout_anchorGravity = 2130969290;
    public static int layout_behavior = 2130969291;
    public static int layout_dodgeInsetEdges = 2130969340;
    public static int layout_insetEdge = 2130969350;
    public static int layout_keyline = 2130969351;
    public static int statusBarBackground = 2130969939;
    private attr() {}
  }

  public static final class id {
    public static int bottom = 2131361916;
    public static int end = 2131362109;
    public static int left = 2131362326;
    public static int none = 2131362442;
    public static int right = 2131362591;
    public static int start = 2131362683;
    public static int top = 2131362739;
    private id() {}
  }

  public static final class style {
    public static int Widget_Support_CoordinatorLayout = 2132018436;
    private style() {}
  }

  public static final class styleable {
    public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
    public static int CoordinatorLayout_Layout_layout_anchor = 1;
    public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
    public static int CoordinatorLayout_Layout_layout_behavior = 3;
    public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
    public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
    public static int CoordinatorLayout_Layout_layout_keyline = 6;
    public static int CoordinatorLayout_keylines = 0;
    public static int CoordinatorLayout_statusBarBackground = 1;
    public static int[] CoordinatorLayout = { 2130969274, 2130969939 };
    public static int[] CoordinatorLayout_Layout = {
      0x010100b3, 2130969289, 2130969290, 2130969291,
      2130969340, 2130969350, 2130969351
    };
    private styleable() {}
  }

}
