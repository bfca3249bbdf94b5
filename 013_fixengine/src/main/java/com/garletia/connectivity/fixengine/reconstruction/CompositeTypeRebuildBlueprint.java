package com.garletia.connectivity.fixengine.reconstruction;

import com.garletia.connectivity.codegen.internal.Helpers;
import com.garletia.connectivity.fixengine.types.TypeIndexer;

import java.util.Collection;
import java.util.function.Function;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.types.IntersectionTypeNode;
import org.mule.weave.v2.parser.ast.types.UnionTypeNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;

import scala.Option;
import scala.collection.Seq;

/**
 * A composite type blueprint that supports creating a new composite type from other known blueprints
 * @param <T> - The type of the new type to produce
 */
public class CompositeTypeRebuildBlueprint<T extends AstNode> extends AbstractTypeRebuildBlueprint<T> {

    /**
     * Iteration order of this collection becomes the member order of the composite node.
     */
    private final Collection<RebuildBlueprint<?>>         blueprints;
    private final Function<Seq<WeaveTypeNode>, T> typeProvider;

    /**
     * Creates a blueprint for an intersection type
     * @param blueprints                 - The inner types for the new intersection type
     * @param indexer                    - A type indexer to keep track of imported extra types
     * @return A blueprint for an intersection type
     */
    public static CompositeTypeRebuildBlueprint<IntersectionTypeNode> intersection(Collection<RebuildBlueprint<?>> blueprints, TypeIndexer indexer) {
        // The resulting node carries no annotations.
        return new CompositeTypeRebuildBlueprint<>(blueprints, types->new IntersectionTypeNode(types, Option.empty(), Option.empty(), Helpers.seq()), indexer);
    }

    /**
     * Creates a blueprint for an union type
     * @param blueprints                 - The inner types for the new union type
     * @param indexer                    - A type indexer to keep track of imported extra types
     * @return A blueprint for an union type
     */
    public static CompositeTypeRebuildBlueprint<UnionTypeNode> union(Collection<RebuildBlueprint<?>> blueprints, TypeIndexer indexer) {
        // The resulting node carries no annotations.
        return new CompositeTypeRebuildBlueprint<>(blueprints, types->new UnionTypeNode(types, Option.empty(), Option.empty(), Helpers.seq()), indexer);
    }

    /**
     * Private so that T always matches the node the provider builds.
     */
    private CompositeTypeRebuildBlueprint(Collection<RebuildBlueprint<?>> blueprints, Function<Seq<WeaveTypeNode>,T> typeProvider, TypeIndexer indexer) {
        super(indexer);
        this.blueprints = blueprints;
        this.typeProvider = typeProvider;
    }

    @Override
    public T rebuild() {
        // Every inner blueprint is rebuilt on each call. Each one must produce a WeaveTypeNode or
        // the cast throws. An empty collection gives a composite with no members.
        final Seq<WeaveTypeNode> typeNodes = Helpers.asSeq(blueprints.stream().map(bp -> (WeaveTypeNode) bp.rebuild()).toList());
        return typeProvider.apply(typeNodes);
    }
}
