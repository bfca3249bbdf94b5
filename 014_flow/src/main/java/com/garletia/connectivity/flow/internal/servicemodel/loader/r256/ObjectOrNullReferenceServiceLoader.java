/*
 * Post-processes the service model for the developer names Openai, Qualtrics and Intercom: it
 * wraps another loader, lets it build the model, then moves selected named OBJECT types under the
 * component that uses them and blanks their names. A child map keyed by outer id is built once and
 * updated during each move, so later path lookups see earlier moves. The target parent of each
 * type is found by walking a top-down ComponentPath from the static table through that map. Models
 * of any other service are returned exactly as the delegate built them.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.r256;

import com.garletia.connectivity.flow.api.model.FlowConnectorModel;
import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.api.servicemodel.ComponentType;
import com.garletia.connectivity.flow.api.servicemodel.ServiceModel;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentPath;
import com.garletia.connectivity.flow.internal.servicemodel.loader.ServiceModelLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;

public class ObjectOrNullReferenceServiceLoader implements ServiceModelLoader {

  /**
   * Builds the model that this class then rewrites.
   */
  private final ServiceModelLoader delegate;
  /**
   * Keyed by type name plus service developer name, so a type name that also appears in another
   * service is not matched by accident.
   */
  private final Map<TypeService, ComponentPath> describeAsAnonymousTypes;
  /**
   * Only models whose developer name is in this set are rewritten.
   */
  private final Set<String> services;

  public ObjectOrNullReferenceServiceLoader(ServiceModelLoader serviceModelLoader) {
    this.describeAsAnonymousTypes = getAnonymousObjects();
    this.services = Set.of("Openai", "Qualtrics", "Intercom");
    this.delegate = serviceModelLoader;
  }

  @Override
  public ServiceModel loadServiceModel(FlowConnectorModel model) {
    // The delegate always runs first, so rewriting only ever changes components it has already
    // produced.
    ServiceModel serviceModel = delegate.loadServiceModel(model);
    if (!services.contains(model.getDeveloperName())) {
      return serviceModel;
    }
    List<Component> components = serviceModel.getComponents();
    // Maps each outer id to the components nested in it; getElementInPath walks this map to
    // descend, and the loop below keeps it in step with every move.
    Map<String, List<Component>> graph = createAdjacencyList(components);
    serviceModel.getComponents().stream()
        .filter(component -> ComponentType.OBJECT.equals(component.getComponentType()))
        .filter(component -> describeAsAnonymousTypes
            .containsKey(new TypeService(component.getName(), model.getDeveloperName())))
        .sorted((first, second) -> {
          // Pushes T_team_priority_level to the end; a stable sort keeps all other types in their
          // order. Its path continues below author#PROPERTY_TYPE, which is where T_admin is moved,
          // so the OBJECT step after author is only found among that property's children once
          // T_admin has moved.
          if ("T_team_priority_level".equals(first.getName())) {
            return 1;
          }
          if ("T_team_priority_level".equals(second.getName())) {
            return -1;
          }
          return 0;
        })
        .forEach(component -> {
          ComponentPath componentPath = describeAsAnonymousTypes
              .get(new TypeService(component.getName(), model.getDeveloperName()));
          // Resolved against the graph as already changed by earlier iterations.
          Component parentElement = getElementInPath(components, componentPath, graph);
          // Removes the type from its old parent's child list before adding it to the new one, so
          // path walks never find it in both places.
          graph.get(component.getOuter()).remove(component);
          graph.computeIfAbsent(parentElement.getId(), (k) -> new ArrayList<>()).add(component);
          // The graph and the component's own outer id must agree; the serializer writes this
          // outer id.
          component.setOuter(parentElement.getId());
          // AbstractComponentSerializer skips empty strings, so the moved type is written without
          // a name field.
          component.setName("");
        });
    return serviceModel;
  }

  /**
   * Finds the first component matching the path's current step, then descends through its children
   * for the remaining steps. The first step searches the whole collection, not just roots. If no
   * component matches, it throws a RuntimeException naming the path.
   */
  private Component getElementInPath(Collection<Component> elements, ComponentPath path,
      Map<String, List<Component>> adjacencyList) {
    return elements.stream()
        .filter(component -> matchesComponent(component,path))
        .findFirst()
        .map(component -> getNextOuter(component, path, adjacencyList))
        .orElseThrow(() -> new RuntimeException("Could not find component: " + path));
  }

  /**
   * A step with a null name matches any component of that type. For example, an OUT_PARAMETER step
   * matches the operation's out parameter whatever it is called.
   */
  private boolean matchesComponent(Component component, ComponentPath location) {
    ComponentType componentType = location.getComponentType();
    String name = location.getName();
    return componentType.equals(component.getComponentType())
        && (name == null || name.equals(component.getName()));
  }

  private Component getNextOuter(Component component, ComponentPath location,
      Map<String, List<Component>> adjacencyList) {
    // At the last step, the matched component itself becomes the new parent.
    if (location.getNext() == null) {
      return component;
    }
    List<Component> children = adjacencyList.get(component.getId());
    return getElementInPath(children, location.getNext(), adjacencyList);
  }

  /**
   * Components with a null outer are top level and appear in no child list; each list keeps the
   * input order.
   */
  private Map<String, List<Component>> createAdjacencyList(Collection<Component> components) {
    Map<String, List<Component>> adjacencyList = new HashMap<>();
    components.forEach(component -> {
      if (component.getOuter() != null) {
        adjacencyList.computeIfAbsent(component.getOuter(), (k) -> new ArrayList<>())
            .add(component);
      }
    });
    return adjacencyList;
  }

  /**
   * Maps each type to the path of its new parent, written from the service component down.
   * Segments are separated by slashes and usually read name#TYPE.
   */
  private static Map<TypeService, ComponentPath> getAnonymousObjects() {
    Map<TypeService, ComponentPath> componentPaths = new HashMap<>();
    componentPaths.put(new TypeService("T_contact_tags", "Intercom"), ComponentPath.fromTopDown(
        "Intercom#SERVICE/CreateContact#OPERATION/OUT_PARAMETER/OBJECT/tags#PROPERTY_TYPE"));
    componentPaths.put(
        new TypeService("T_update_company_request", "Intercom"), ComponentPath.fromTopDown(
            "Intercom#SERVICE/UpdateCompany#OPERATION/update_company_request#IN_PARAMETER"));
    componentPaths.put(
        new TypeService("T_customer_request", "Intercom"), ComponentPath.fromTopDown(
            "Intercom#SERVICE/T_attach_contact_to_conversation_request#OBJECT/customer#PROPERTY_TYPE/OBJECT/customer#PROPERTY_TYPE"));
    componentPaths.put(
        new TypeService("T_conversation_rating", "Intercom"), ComponentPath.fromTopDown(
            "Intercom#SERVICE/AttachContactToConversation#OPERATION/OUT_PARAMETER/OBJECT/conversation_rating#PROPERTY_TYPE"));
    componentPaths.put(
        new TypeService("T_conversation_teammates", "Intercom"), ComponentPath.fromTopDown(
            "Intercom#SERVICE/AttachContactToConversation#OPERATION/OUT_PARAMETER/OBJECT/teammates#PROPERTY_TYPE"));
    componentPaths.put(
        new TypeService("T_conversation_first_contact_reply", "Intercom"),
        ComponentPath.fromTopDown(
            "Intercom#SERVICE/AttachContactToConversation#OPERATION/OUT_PARAMETER/OBJECT/first_contact_reply#PROPERTY_TYPE"));
    componentPaths.put(
        new TypeService("T_sla_applied", "Intercom"), ComponentPath.fromTopDown(
            "Intercom#SERVICE/AttachContactToConversation#OPERATION/OUT_PARAMETER/OBJECT/sla_applied#PROPERTY_TYPE"));
    componentPaths.put(
        new TypeService("T_conversation_statistics", "Intercom"), ComponentPath.fromTopDown(
            "Intercom#SERVICE/AttachContactToConversation#OPERATION/OUT_PARAMETER/OBJECT/statistics#PROPERTY_TYPE"));
    componentPaths.put(new TypeService("T_admin", "Intercom"), ComponentPath.fromTopDown(
        "Intercom#SERVICE/CreateNote#OPERATION/OUT_PARAMETER/OBJECT/author#PROPERTY_TYPE"));
    componentPaths.put(
        new TypeService("T_team_priority_level", "Intercom"), ComponentPath.fromTopDown(
            "Intercom#SERVICE/CreateNote#OPERATION/OUT_PARAMETER/OBJECT/author#PROPERTY_TYPE/OBJECT/team_priority_level#PROPERTY_TYPE"));
    componentPaths.put(
        new TypeService("T_create_or_update_company_request", "Intercom"),
        ComponentPath.fromTopDown(
            "Intercom#SERVICE/CreateOrUpdateCompany#OPERATION/create_or_update_company_request#IN_PARAMETER"));
    componentPaths.put(
        new TypeService("T_ticket_type_attribute", "Intercom"), ComponentPath.fromTopDown(
            "Intercom#SERVICE/T_ticket_type_attribute_list#OBJECT/ticket_type_attributes#PROPERTY_TYPE/ARRAY"));
    componentPaths.put(new TypeService("T_RunCompletionUsage", "Openai"), ComponentPath.fromTopDown(
        "Openai#SERVICE/CreateThreadAndRun#OPERATION/OUT_PARAMETER/OBJECT/usage#PROPERTY_TYPE"));
    componentPaths
        .put(new TypeService("T_DeduplicationCriteria", "Qualtrics"), ComponentPath.fromTopDown(
            "Qualtrics#SERVICE/T_SingleDirectory#OBJECT/deduplicationCriteria#PROPERTY_TYPE"));
    return componentPaths;
  }

  /**
   * Record equality lets freshly built keys in loadServiceModel find the entries stored here.
   */
  private record TypeService(@Getter String typeName, String serviceName) {

  }

}
