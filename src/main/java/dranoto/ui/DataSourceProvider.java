/*
 * A Kotlin zero-argument function that supplies paging data sources for one row. Each call reads
 * the holder's adapter and pager state at the moment it runs.
 */
package dranoto.ui;

import com.torteria.tvbox.core.dranoto.DranotoAdapter;
import com.torteria.tvbox.core.dranoto.DranotoDataSource;
import com.torteria.tvbox.models.GroupDataModel;

import kotlin.jvm.functions.Function0;

/**
 * Each call builds a fresh DranotoDataSource, so every new paging source gets its own instance.
 */
public final class DataSourceProvider implements Function0 {

    public final DranotoAdapter.DranotoViewHolder holder;
    public final GroupDataModel groupModel;

    public DataSourceProvider(DranotoAdapter.DranotoViewHolder holder,
                       GroupDataModel groupModel) {
        this.holder = holder;
        this.groupModel = groupModel;
    }

    @Override
    public final Object invoke() {
        // The third flag is true only when the holder has a pager. The alternate-paging setting is
        // read from the adapter at call time, not when the provider is constructed.
        return new DranotoDataSource(groupModel.id,
            holder.adapter.useAltPagingSource,
            holder.pager != null,
            groupModel.templateType);
    }
}
