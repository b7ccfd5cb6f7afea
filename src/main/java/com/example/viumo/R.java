package com.example.viumo;

public final class R {
    private R() {
    }

    public static final class color {
        public static int BackgroundColor = 2131099648;
        public static int BottomNavColor = 2131099649;
        public static int SecondaryColor = 2131099650;
        public static int black = 2131099684;
        public static int ic_launcher_background = 2131099754;
        public static int red = 2131100590;
        public static int shimmerBackground = 2131100597;
        public static int white = 2131100608;

        private color() {
        }
    }

    public static final class drawable {
        public static int aspect_ratio = 2131230840;
        public static int back = 2131230843;
        public static int bg_dialog_rounded = 2131230844;
        public static int bg_gesture_indicator_layout = 2131230845;
        public static int bg_meta_tag = 2131230846;
        public static int bg_player_gradient = 2131230847;
        public static int bg_rating_badge = 2131230848;
        public static int bg_search_input = 2131230849;
        public static int brightness = 2131230850;
        public static int calendar = 2131230859;
        public static int category_gradient_overlay = 2131230860;
        public static int close = 2131230861;
        public static int custom_progress_red = 2131230862;
        public static int custom_progress_white = 2131230863;
        public static int delete = 2131230864;
        public static int download = 2131230870;
        public static int explore = 2131230952;
        public static int forward = 2131230953;
        public static int fullscreen = 2131230954;
        public static int gradient_scrim = 2131230955;
        public static int gradient_top_shadow = 2131230956;
        public static int hero_gradient = 2131230957;
        public static int home = 2131230958;
        public static int ic_launcher_background = 2131230971;
        public static int ic_launcher_foreground = 2131230972;
        public static int intro_pic = 2131230982;
        public static int lock = 2131230983;
        public static int nav_selected_bg = 2131231043;
        public static int pause = 2131231058;
        public static int play = 2131231059;
        public static int plus = 2131231060;
        public static int replay = 2131231061;
        public static int rotate_auto = 2131231062;
        public static int rotate_lock = 2131231063;
        public static int search = 2131231064;
        public static int select_window = 2131231065;
        public static int settings = 2131231066;
        public static int splash_glow = 2131231067;
        public static int star = 2131231068;
        public static int subtitle = 2131231069;
        public static int unlock = 2131231073;
        public static int viumo_logo = 2131231074;
        public static int volume = 2131231075;

        private drawable() {
        }
    }

    public static final class id {
        public static int appBarLayout = 2131361875;
        public static int background_movie_pattern = 2131361887;
        public static int bottomControls = 2131361896;
        public static int bottom_nav_wrapper = 2131361897;
        public static int btnAspectRatio = 2131361903;
        public static int btnAutoRotate = 2131361904;
        public static int btnBack = 2131361905;
        public static int btnCancelDownload = 2131361906;
        public static int btnContinue = 2131361907;
        public static int btnDeleteDownload = 2131361908;
        public static int btnEpisodes = 2131361909;
        public static int btnLock = 2131361910;
        public static int btnScreenRotate = 2131361911;
        public static int btnSettings = 2131361912;
        public static int btnSubtitles = 2131361913;
        public static int btnUpdate = 2131361914;
        public static int btn_clear_search = 2131361915;
        public static int btn_episode_download = 2131361916;
        public static int buffer_loading = 2131361917;
        public static int cardDownload = 2131361922;
        public static int cardMyList = 2131361923;
        public static int cardPlay = 2131361924;
        public static int cardPoster = 2131361925;
        public static int cardThumb = 2131361926;
        public static int cast_avatar = 2131361928;
        public static int cast_character = 2131361929;
        public static int cast_name = 2131361930;
        public static int categoryShimmer = 2131361931;
        public static int centerControls = 2131361933;
        public static int downloadProgress = 2131361989;
        public static int empty_state_layout = 2131362008;
        public static int episode_card_img = 2131362014;
        public static int exo_player_view = 2131362050;
        public static int exploreRecycler = 2131362072;
        public static int fragment_container = 2131362090;
        public static int genre = 2131362094;
        public static int gesture_icon = 2131362095;
        public static int gesture_indicator_layout = 2131362096;
        public static int gesture_progress = 2131362097;
        public static int gesture_text = 2131362098;
        public static int glow_effect = 2131362102;
        public static int heroImage = 2131362110;
        public static int heroShimmer = 2131362111;
        public static int heroViewPager = 2131362112;
        public static int homeRecycler = 2131362120;
        public static int icon_download = 2131362125;
        public static int icon_explore = 2131362126;
        public static int icon_home = 2131362128;
        public static int icon_search = 2131362129;
        public static int imgBackdrop = 2131362134;
        public static int imgCategory = 2131362135;
        public static int imgPoster = 2131362136;
        public static int img_poster = 2131362137;
        public static int ivDownloadThumb = 2131362148;
        public static int iv_episode_thumb = 2131362149;
        public static int logo_v = 2131362163;
        public static int main = 2131362165;
        public static int message = 2131362191;
        public static int movieGenre = 2131362201;
        public static int movieSectionsRecycler = 2131362202;
        public static int movieShimmer = 2131362203;
        public static int movieTitle = 2131362204;
        public static int movie_description = 2131362205;
        public static int movie_part = 2131362206;
        public static int movie_title = 2131362207;
        public static int moviesRecycler = 2131362208;
        public static int nav_download = 2131362232;
        public static int nav_explore = 2131362233;
        public static int nav_home = 2131362234;
        public static int nav_search = 2131362235;
        public static int no_trailer_text = 2131362251;
        public static int playerView = 2131362294;
        public static int player_container = 2131362295;
        public static int qualityOptionsContainer = 2131362302;
        public static int rating = 2131362305;
        public static int recyclerCategories = 2131362308;
        public static int recyclerTrending = 2131362309;
        public static int release_year = 2131362310;
        public static int rvDownloads = 2131362323;
        public static int rv_cast = 2131362324;
        public static int rv_episodes = 2131362325;
        public static int rv_movie_grid = 2131362326;
        public static int rv_search_history = 2131362327;
        public static int rv_similar_movies = 2131362328;
        public static int searchShimmer = 2131362339;
        public static int search_input = 2131362346;
        public static int sectionTitle = 2131362351;
        public static int series_description = 2131362355;
        public static int series_part = 2131362356;
        public static int series_poster = 2131362357;
        public static int sheetMovieTitle = 2131362360;
        public static int shimmerExplore = 2131362361;
        public static int sp_seasons = 2131362375;
        public static int text_download = 2131362425;
        public static int text_explore = 2131362426;
        public static int text_home = 2131362427;
        public static int text_search = 2131362431;
        public static int text_tagline = 2131362432;
        public static int text_viumo = 2131362433;
        public static int title = 2131362442;
        public static int topControls = 2131362447;
        public static int trendingRecycler = 2131362462;
        public static int trendingShimmer = 2131362463;
        public static int trendingTxt = 2131362464;
        public static int tvDownloadInfo = 2131362466;
        public static int tvDownloadStatus = 2131362467;
        public static int tvDownloadTitle = 2131362468;
        public static int tvEmptyMessage = 2131362469;
        public static int tvEmptyTitle = 2131362470;
        public static int tv_duration = 2131362471;
        public static int tv_episode_brief = 2131362472;
        public static int tv_episode_name = 2131362473;
        public static int txtCategory = 2131362474;
        public static int txtMetadata = 2131362475;
        public static int txtRating = 2131362476;
        public static int txtTitle = 2131362477;
        public static int updateDescription = 2131362482;
        public static int updateProgressBar = 2131362483;
        public static int updateTitle = 2131362484;
        public static int video_title = 2131362489;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131558428;
        public static int activity_movie_details = 2131558429;
        public static int activity_player = 2131558430;
        public static int activity_splash_screen = 2131558431;
        public static int bottom_nav_bar = 2131558432;
        public static int cast_item = 2131558433;
        public static int fragment_download = 2131558460;
        public static int fragment_explore = 2131558461;
        public static int fragment_home = 2131558462;
        public static int fragment_search = 2131558463;
        public static int item_banner_section = 2131558466;
        public static int item_categories_section = 2131558467;
        public static int item_category = 2131558468;
        public static int item_download = 2131558469;
        public static int item_episode_card = 2131558470;
        public static int item_hero_movie = 2131558471;
        public static int item_movie = 2131558472;
        public static int item_movie_category_row = 2131558473;
        public static int item_movie_grid = 2131558474;
        public static int item_movie_section = 2131558475;
        public static int item_section_trending = 2131558476;
        public static int item_trending_section = 2131558477;
        public static int layout_beta_dialog = 2131558478;
        public static int layout_download_quality_sheet = 2131558479;
        public static int layout_movie_details = 2131558480;
        public static int layout_series_details = 2131558481;
        public static int layout_update_sheet = 2131558482;
        public static int shimmer_hero_item = 2131558545;
        public static int viumo_player_controls = 2131558547;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131820572;
        public static int hello_blank_fragment = 2131820652;
        public static int movie_poster = 2131820697;
        public static int stream_the_extraordinary = 2131820786;
        public static int trailer_not_available = 2131820792;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_Viumo = 2131886199;
        public static int Theme_Viumo = 2131886812;
        public static int ViumoDialogTheme = 2131886933;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int file_paths = 2132017154;

        private xml() {
        }
    }
}
