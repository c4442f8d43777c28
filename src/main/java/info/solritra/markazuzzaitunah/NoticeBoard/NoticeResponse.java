package info.solritra.markazuzzaitunah.NoticeBoard;

import java.util.List;

/**
 * Gson model for notice_list. The notices sit one level down, under data.notice_boards.
 */
public class NoticeResponse {
    /**
     * Null when the reply lacks data; getNoticeBoards can also return null.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<NoticeDataModel> notice_boards;

        public List<NoticeDataModel> getNoticeBoards() {
            return notice_boards;
        }
    }
}
