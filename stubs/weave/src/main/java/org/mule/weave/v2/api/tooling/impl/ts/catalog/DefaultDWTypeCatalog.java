/*
 * Stand-in for the DataWeave tooling API: a type catalog that writes its types as DataWeave type
 * declarations and reads such declarations back (see TypeDeclarationReader). Named types that
 * the types refer to are declared too, so the text stands on its own.
 */
package org.mule.weave.v2.api.tooling.impl.ts.catalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.catalog.DWTypeCatalog;
import org.mule.weave.v2.api.tooling.ts.catalog.DWTypeCatalogLoader;
import org.mule.weave.v2.parser.phase.ModuleParsingPhasesManager;
import org.mule.weave.v2.ts.ArrayType;
import org.mule.weave.v2.ts.CompositeType;
import org.mule.weave.v2.ts.FunctionType;
import org.mule.weave.v2.ts.FunctionTypeParameter;
import org.mule.weave.v2.ts.KeyType;
import org.mule.weave.v2.ts.KeyValuePairType;
import org.mule.weave.v2.ts.NameValuePairType;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.SimpleReferenceType;
import org.mule.weave.v2.ts.TypeParameter;
import org.mule.weave.v2.ts.TypeSelectorType;
import org.mule.weave.v2.ts.TypeType;
import org.mule.weave.v2.ts.TypeWriter;
import org.mule.weave.v2.ts.WeaveType;

import scala.collection.JavaConverters;

public class DefaultDWTypeCatalog implements DWTypeCatalog {

  static final String HEADER = "%dw 2.0";

  private final Map<String, DWType> types;
  private final Consumer<List<String>> errorHandler;

  DefaultDWTypeCatalog(Map<String, DWType> types, Consumer<List<String>> errorHandler) {
    this.types = types;
    this.errorHandler = errorHandler;
  }

  public static DWTypeCatalogLoader loader() {
    return new Loader();
  }

  /** The stand-in reads declarations alone, so the modules the manager could load are not used. */
  public static DWTypeCatalogLoader loader(ModuleParsingPhasesManager parsingPhasesManager) {
    return new Loader();
  }

  @Override
  public Optional<DWType> getType(String name) {
    return Optional.ofNullable(types.get(name));
  }

  @Override
  public Set<String> getTypeNames() {
    return Collections.unmodifiableSet(types.keySet());
  }

  @Override
  public String write() {
    Map<String, WeaveType> declarations = new LinkedHashMap<>();
    List<String> errors = new ArrayList<>();
    types.forEach((name, type) -> {
      if (type instanceof WeaveType weaveType) {
        declarations.put(name, weaveType);
      } else {
        errors.add("Type '" + name + "' can not be written: " + (type == null ? "null" : type.getClass().getName())
            + " is not a DataWeave type");
      }
    });
    for (WeaveType type : new ArrayList<>(declarations.values())) {
      collectReferences(type, declarations);
    }
    if (!errors.isEmpty()) {
      errorHandler.accept(errors);
    }
    StringBuilder text = new StringBuilder(HEADER).append('\n');
    declarations.forEach((name, type) -> {
      Set<String> parameters = new LinkedHashSet<>();
      collectTypeParameters(type, parameters);
      text.append("type ").append(name);
      if (!parameters.isEmpty()) {
        text.append('<').append(String.join(", ", parameters)).append('>');
      }
      text.append(" = ").append(TypeWriter.write(type)).append('\n');
    });
    return text.toString();
  }

  /** Declares every named type the type refers to, once. */
  private static void collectReferences(WeaveType type, Map<String, WeaveType> declarations) {
    if (type instanceof SimpleReferenceType reference) {
      String name = reference.refName().name();
      reference.typeParams().foreach(params -> {
        JavaConverters.seqAsJavaList(params).forEach(p -> collectReferences(p, declarations));
        return null;
      });
      if (!declarations.containsKey(name) && reference.ref() != null) {
        WeaveType target = reference.resolveType();
        declarations.put(name, target);
        collectReferences(target, declarations);
      }
    } else if (type instanceof TypeSelectorType selector) {
      collectReferences(selector.referencedType(), declarations);
    }
    for (WeaveType child : children(type)) {
      collectReferences(child, declarations);
    }
  }

  private static void collectTypeParameters(WeaveType type, Set<String> parameters) {
    if (type instanceof TypeParameter parameter) {
      parameters.add(parameter.name());
    }
    if (!(type instanceof SimpleReferenceType)) {
      children(type).forEach(child -> collectTypeParameters(child, parameters));
    }
  }

  private static List<WeaveType> children(WeaveType type) {
    List<WeaveType> children = new ArrayList<>();
    if (type instanceof ObjectType object) {
      children.addAll(object.propertyList());
    } else if (type instanceof KeyValuePairType property) {
      children.add(property.key());
      children.add(property.value());
    } else if (type instanceof KeyType key) {
      children.add(key.name());
      JavaConverters.seqAsJavaList(key.attrs()).forEach(children::add);
    } else if (type instanceof NameValuePairType attribute) {
      children.add(attribute.value());
    } else if (type instanceof ArrayType array) {
      children.add(array.of());
    } else if (type instanceof CompositeType composite) {
      children.addAll(composite.members());
    } else if (type instanceof FunctionType function) {
      JavaConverters.seqAsJavaList(function.params()).stream().map(FunctionTypeParameter::wtype).forEach(children::add);
      children.add(function.returnType());
    } else if (type instanceof TypeType typeType) {
      children.add(typeType.t());
    }
    return children;
  }

  static class Loader implements DWTypeCatalogLoader {

    private Consumer<List<String>> errorHandler = errors -> {
      throw new IllegalArgumentException(String.join("\n", errors));
    };
    private final Map<String, DWType> types = new LinkedHashMap<>();

    @Override
    public DWTypeCatalogLoader withErrorHandler(Consumer<List<String>> errorHandler) {
      this.errorHandler = errorHandler;
      return this;
    }

    @Override
    public DWTypeCatalogLoader withTypes(Map<String, ? extends DWType> types) {
      this.types.putAll(types);
      return this;
    }

    @Override
    public DWTypeCatalog build() {
      return new DefaultDWTypeCatalog(new LinkedHashMap<>(types), errorHandler);
    }

    @Override
    public DWTypeCatalog fromCatalog(String catalog) {
      Map<String, DWType> read = new LinkedHashMap<>();
      List<String> errors = new TypeDeclarationReader(catalog, read).read();
      if (!errors.isEmpty()) {
        errorHandler.accept(errors);
      }
      return new DefaultDWTypeCatalog(read, errorHandler);
    }
  }
}
