/*
 * Registers the app's own mapper so that binding lookups by layout reach the app's binding
 * classes.
 */
package androidx.databinding;

/**
 * The merged mapper DataBindingUtil instantiates, as the data-binding compiler generates it: it
 * holds the app's mapper, which adds the mappers it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.brinelix.DataBinderMapperImpl());
    }
}
