/*
 * Rebinds the row whose preview HtmlLoadTask loaded, once the task is posted to the adapter's
 * handler.
 */
package norraren.app.futurepia.messenger.chat.adapter;

class HtmlRefreshTask implements Runnable{

    final HtmlLoadTask  htmlLoadTask;

    HtmlRefreshTask(HtmlLoadTask htmlLoadTask){
        this.htmlLoadTask   =   htmlLoadTask;
    }

    @Override
    public void run() {
        htmlLoadTask.messageViewHolder.chatAdapter.notifyItemChanged(htmlLoadTask.position);
    }
}
