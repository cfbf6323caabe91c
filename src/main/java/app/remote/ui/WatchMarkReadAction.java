/*
 * Applies mark-read and open actions for watched pins. The first constructor fixes kind 2 and
 * stores a grouped alert item with a pending state holder. The second stores a summary and a
 * timeline item with a caller-given kind. invoke casts payload and state to the types that match
 * the kind, so kinds 0 and 1 need the second constructor and any other kind needs the first.
 */
package app.remote.ui;

import app.prineren.remote.core.protocol.CompanionPinSummary;

import java.util.Map;
import java.util.Set;

import ren.onekb.openuu.BotLive;
import ren.onekb.openuu.PrineRenWatchRuleState;
import ren.onekb.openuu.PrineRenWatchTimelineItem;
import ren.onekb.openuu.LiveWorkspaceState;
import ren.onekb.openuu.OpenUUViewModel;

public final class WatchMarkReadAction implements S1.a_2 {
    public final int kind;
    public final Object payload;
    public final OpenUUViewModel viewModel;
    public final Object state;

    public WatchMarkReadAction(GroupedAlertItem item,
                               OpenUUViewModel viewModel,
                               M.f0_2 pending) {
        this.kind = 2;
        this.payload = item;
        this.viewModel = viewModel;
        this.state = pending;
    }

    public WatchMarkReadAction(OpenUUViewModel viewModel,
                               CompanionPinSummary summary,
                               PrineRenWatchTimelineItem item, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.payload = summary;
        this.state = item;
    }

    @Override
    public final Object invoke() {
        F1.z_2 unit = F1.z_2.a;
        Object pendingState = this.state;
        OpenUUViewModel vm = this.viewModel;
        Object payload = this.payload;
        switch (kind) {
            // Kind 0 marks one entry read, addressed by the pin id and the timeline item id.
            case 0: {
                String pinId = ((CompanionPinSummary)payload).getId();
                String entryId = ((PrineRenWatchTimelineItem)pendingState).getId();
                vm.markEntryRead(pinId, entryId);
                return unit;
            }
            case 1: {
                String entryId2 = ((PrineRenWatchTimelineItem)pendingState).getId();
                // Kind 1 opens the pin remotely, passing the whole summary together with the entry
                // id.
                vm.openWatchedPinRemote((CompanionPinSummary)payload, entryId2);
                return unit;
            }
            default: {
                // Group the rows by pin, then mark the listed entries read, or the whole pin if none.
                Iterable rows = ((GroupedAlertItem) payload).rows;
                // A LinkedHashMap keeps pins in first-seen order, so the view model calls follow
                // the order of the rows.
                java.util.LinkedHashMap perPin = new java.util.LinkedHashMap();
                for (Object pair : rows) {
                    Object element = pair;
                    F1.i_2 p = (F1.i_2)element;
                    // Each row is an F1.i_2 whose d holds the summary and whose e holds an
                    // optional timeline item; rows are grouped by the summary's id.
                    Object key = ((CompanionPinSummary)p.d).getId();
                    Object group = perPin.get(key);
                    if (group == null) {
                        group = new java.util.ArrayList();
                        perPin.put(key, group);
                    }
                    ((java.util.List)group).add(element);
                }
                for (Map.Entry entry : (Set<Map.Entry>) perPin.entrySet()) {
                    String pinId = (String)entry.getKey();
                    Iterable rows2 = (java.util.List)entry.getValue();
                    java.util.ArrayList ids = new java.util.ArrayList();
                    for (Object rawP : rows2) {
                        F1.i_2 p = (F1.i_2)rawP;
                        PrineRenWatchTimelineItem it =
                                (PrineRenWatchTimelineItem)p.e;
                        // A row with no item, or an item whose id is null, adds nothing to ids.
                        String id = null;
                        if (it != null) {
                            id = it.getId();
                        }
                        if (id != null) {
                            ids.add(id);
                        }
                    }
                    // Example: rows (A, x), (B, none), (A, y) give A with ids [x, y] and B with
                    // none, so markVisibleRead for A with [x, y] runs first and markPinAllRead for
                    // B after.
                    if (!ids.isEmpty()) {
                        kotlin.text.Regex fps = PinComposablesKt.FPS_PATTERN;
                        PrineRenWatchRuleState ruleState =
                                (PrineRenWatchRuleState)
                        ((Map) ((M.f0_2)pendingState).getValue()).get(pinId);
                        String botId = null;
                        if (ruleState != null) {
                            LiveWorkspaceState live = ruleState.getLive();
                            if (live != null) {
                                BotLive bot = live.getBot();
                                if (bot != null) {
                                    botId = bot.getId();
                                }
                            }
                        }
                        vm.markVisibleRead(pinId, botId, ids);
                    } else {
                        vm.markPinAllRead(pinId);
                    }
                }
                return unit;
            }
        }
    }
}
