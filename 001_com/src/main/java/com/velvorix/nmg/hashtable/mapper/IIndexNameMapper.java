package com.velvorix.nmg.hashtable.mapper;

/**
 * This interface is intended to be implemented as a Guice singleton per message
 * instance where a <code>name</code> XML element is is being processed. Since
 * the XML input stream contains multiple appearances of various <code>name</code> 
 * elements, it becomes necessary 
 * to create an instance base index that tracks the next entry number of the parent
 * entry placing the parsed value in the overall reconstruction stream.
 * 
 *
 */
public interface IIndexNameMapper {
    
    /**
     * Get the index of the <em>current parent object</em>.
     * 
     * <p>Power overwhelming...kind of. With nesting there is going to be
     * a level (starting with level 1 and going deeper with each sub-entry)
     * that represents the overall depth of a given {@link IXmlToHashMapper}. 
     * So for a name element directly under a root object or a 
     * {@link MappedPrimordialXmlToHashMapperEntry} the current level
     * represents the level that the given <code>name: idx</code> appears within 
     * that structure.
     * 
     * <p>For a given level directly under a parent object <code>p</code>, 
     * the current index is just the current occurance that it appears in the 
     * given sequence. The actual name containing through the {@link IIndexNameFormatter}
     * implementation takes the form of:
     * <ul>
     * <li>{@link MessageVersionsType.VERSION_1_1} uses the back-tick <code>'</code> 
     * character since it does not support nesting
     * <li>{@link MessageVersionsType.VERSION_2_2} or {@link MessageVersionsType.VERSION_2_4}
     * version streams use the back-tilde <code>~</code> character as its seperator
     * for nesting
     *</ul>
     * For a given element directly under parent so that 
     * <code>name:idx -> base_name:parent~child</code> with current value 
     * initialized to 1 and the local XML names found prior to <code>idx</code> 
     * sharing the same parent name <code>child</code> then the child is renamed
     * <code>(child~1)</code>, and as the XML stream continues to be scanned,
     * each successive entry with YAML representation <code>{name: child,val: n}</code>
     * where <code>n <= index</code>. Thus, every XML name maps to exactly one 
     * {@link MappedPrimordialXmlToHashMapperEntry}. However, since its possible to 
     * have duplicately named elements in the XML stream
     * for a given parent, <em>yet repeated values are possible 
     * for those duplicately named elements</em> 
     * i.e. the XML input stream looks like the following:
     * <ul>
     * <li>{@code <name>foo</name>}
     * <li>{@code <name>foo</name>}
     * <li>{@code <name>bar</name>}
     * <ul>
     * Duplicate <em>named</em> elements are permissible. Thus, the given name added
     * to refer to a {@link IXmlToHashMapper} in the mapping table is of the form:
     * <ul>
     * <li><code>fq.enumerated.name:val</code>
     * <ul>
     * <li>where <code>fq.enumerated.name</code>  is the result of the formatter and the name
     * created above by appending the <code>index</code> for the given level depth
     * to avoid name collision in various stream names; and 
     * <li><code>:val</code> 
     * <ul> 
     * <li>is the actual 
     * encoded string in the XML stream that appears in the input stream to the overall
     * parser.
     * </ul>
     * </ul>
     * </ul>
     * @return the current index within a given level of the {@link IXmlToHashMapper}
     * being produced. In the simple case for, for instance <code>version 1.1</code> 
     * streams, the result is 
     * just the index along the flat data sequence; for <code>version 2.2 / 2.4</code>
     * streams where nesting occurs, the value returned is the current index per level 
     * as described above.
     */
    public int getCurrentIndex(String incrementValueByThisXmlBaseName);
    
    /**
     * Get the next index of the <em>current parent</em>
     * @return next index along the index sequence for the current {@link IXmlToHashMapper}
     * being created.
     */
    public int getNextIndex(String incrementValueByThisXmlBaseName);
}
