/*
 * Fetches a link preview for the URL in a chat message's thumbnail and stores it in the adapter's
 * urlPreviewMap, keyed by the base URL. It then posts an HtmlRefreshTask to the adapter's handler
 * so the row at the stored position is rebound and can show the cached preview.
 */
package norraren.app.futurepia.messenger.chat.adapter;

import norraren.app.futurepia.messenger.chat.ChatMessage;
import norraren.app.futurepia.messenger.model.contact.ContactInfo;
import norraren.app.futurepia.messenger.preview.WebPreviewLoader;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

class HtmlLoadTask implements Runnable{

    final ChatAdapter.MessageViewHolder messageViewHolder;
    final ChatMessage message;
    final boolean isMine;
    /**
     * Adapter position of the row to redraw, passed unchanged to HtmlRefreshTask.
     */
    final int position;

    HtmlLoadTask(ChatAdapter.MessageViewHolder messageViewHolder, ChatMessage message, boolean isMine, int position){
        this.messageViewHolder  =   messageViewHolder;
        this.message    =   message;
        this.isMine     =   isMine;
        this.position   =   position;
    }

    @Override
    public void run() {
        LogUtils.logInfo("ChatAdapter", "## loadHtml run() msg : " + message.getThumbnail()+", iM: "+this.isMine);
        try {
            String baseUrl = AppUtils.getBaseUrl(message.getThumbnail());

            // With no usable base URL the task ends here, so the sequence is left unchanged and no
            // refresh is posted.
            if (baseUrl == null || baseUrl.isEmpty()) {
                LogUtils.logInfo("ChatAdapter", "## loadHtml run() baseUrl invalid");
                return;
            }

            WebPreviewLoader previewLoader = new WebPreviewLoader();
            ContactInfo info = previewLoader.loadPreview(baseUrl);
            message.setSequence(2);
            // Only the first preview stored for a base URL is kept; later loads for the same URL
            // do not overwrite it.
            if (messageViewHolder.chatAdapter.urlPreviewMap != null && messageViewHolder.chatAdapter.urlPreviewMap.get(baseUrl) == null) {
                messageViewHolder.chatAdapter.urlPreviewMap.put(baseUrl, info);
            }

            // With no handler the preview is still cached, but the row is not redrawn until it is
            // bound again.
            if (messageViewHolder.chatAdapter.handler != null) {
                messageViewHolder.chatAdapter.handler.post(new HtmlRefreshTask(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
