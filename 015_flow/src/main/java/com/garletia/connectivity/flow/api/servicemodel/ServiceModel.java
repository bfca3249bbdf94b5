package com.garletia.connectivity.flow.api.servicemodel;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * The components of one service, ordered by id; written as {"components": [...]}.
 */
@Builder
@Getter
public class ServiceModel {

    private List<Component> components;
}
