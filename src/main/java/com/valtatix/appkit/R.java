package com.valtatix.appkit;

public final class R {
  private R() {}

  public static final class attr {
    public static int account_button_type = 2130968578;

    public static int connect_button_size = 2130968891;

    public static int modalAccent100 = 2130969410;

    public static int modalAccent80 = 2130969411;

    public static int modalAccent90 = 2130969412;

    public static int modalBackground100 = 2130969413;

    public static int modalBackground125 = 2130969414;

    public static int modalBackground150 = 2130969415;

    public static int modalBackground175 = 2130969416;

    public static int modalBackground200 = 2130969417;

    public static int modalBackground225 = 2130969418;

    public static int modalBackground250 = 2130969419;

    public static int modalBackground275 = 2130969420;

    public static int modalBackground300 = 2130969421;

    public static int modalError = 2130969422;

    public static int modalForeground100 = 2130969423;

    public static int modalForeground125 = 2130969424;

    public static int modalForeground150 = 2130969425;

    public static int modalForeground175 = 2130969426;

    public static int modalForeground200 = 2130969427;

    public static int modalForeground225 = 2130969428;

    public static int modalForeground250 = 2130969429;

    public static int modalForeground275 = 2130969430;

    public static int modalForeground300 = 2130969431;

    public static int modalGrayGlass = 2130969432;

    public static int modalMode = 2130969433;

    public static int modalSuccess = 2130969434;

    public static int open_network_select = 2130969503;

    private attr() {}
  }

  public static final class drawable {
    public static int browser = 2131230842;

    public static int dao = 2131230872;

    public static int defi = 2131230873;

    public static int defi_alt = 2131230874;

    public static int eth = 2131230880;

    public static int ic_all_wallets = 2131230885;

    public static int ic_browser = 2131230887;

    public static int ic_check = 2131230894;

    public static int ic_chevron_left = 2131230895;

    public static int ic_chevron_right = 2131230896;

    public static int ic_close = 2131230899;

    public static int ic_compass = 2131230900;

    public static int ic_copy = 2131230901;

    public static int ic_disconnect = 2131230902;

    public static int ic_email = 2131230903;

    public static int ic_error = 2131230904;

    public static int ic_external_link = 2131230905;

    public static int ic_forward_chevron = 2131230906;

    public static int ic_google_playstore = 2131230907;

    public static int ic_info = 2131230908;

    public static int ic_mobile = 2131230913;

    public static int ic_question_mark = 2131230918;

    public static int ic_retry = 2131230919;

    public static int ic_scan = 2131230920;

    public static int ic_scan_qr = 2131230921;

    public static int ic_search = 2131230922;

    public static int ic_select_network = 2131230924;

    public static int ic_success = 2131230925;

    public static int ic_swap = 2131230926;

    public static int ic_wallet = 2131230927;

    public static int ic_wallet_connect_logo = 2131230928;

    public static int ic_wallet_connect_qr_logo = 2131230929;

    public static int ic_web = 2131230930;

    public static int layers = 2131230933;

    public static int lock = 2131230934;

    public static int login = 2131230935;

    public static int network = 2131230995;

    public static int nft = 2131230996;

    public static int noun = 2131231010;

    public static int profile = 2131231011;

    public static int system = 2131231013;

    public static int wallet_placeholder = 2131231017;

    public static int walletconnect_blue = 2131231018;

    private drawable() {}
  }

  public static final class id {
    public static int AUTO = 2131296257;

    public static int DARK = 2131296261;

    public static int LIGHT = 2131296263;

    public static int MIXED = 2131296265;

    public static int NORMAL = 2131296266;

    public static int SMALL = 2131296272;

    public static int root = 2131296688;

    public static int web3ModalGraph = 2131296824;

    public static int web3ModalSheet = 2131296825;

    private id() {}
  }

  public static final class layout {
    public static int view_button = 2131492990;

    public static int view_web3modal = 2131492991;

    private layout() {}
  }

  public static final class navigation {
    public static int web3modal_graph = 2131689472;

    private navigation() {}
  }

  public static final class style {
    public static int Web3ModalBottomSheetDialogTheme = 2131952383;

    public static int Web3ModalStyle = 2131952384;

    public static int Web3ModalTheme = 2131952385;

    public static int Web3ModalTheme_DialogTheme = 2131952386;

    private style() {}
  }

  public static final class styleable {
    public static int AccountButton_account_button_type = 0;

    public static int ConnectButton_connect_button_size = 0;

    public static int Web3Button_account_button_type = 0;

    public static int Web3Button_connect_button_size = 1;

    public static int Web3ModalView_open_network_select = 0;

    public static int[] AccountButton = { 2130968578 };

    public static int[] ConnectButton = { 2130968891 };

    public static int[] Web3Button = { 2130968578, 2130968891 };

    public static int[] Web3ModalView = { 2130969503 };

    private styleable() {}
  }
}
